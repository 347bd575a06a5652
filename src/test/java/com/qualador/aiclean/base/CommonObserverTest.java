/*
 * Checks how CommonObserver sorts outcomes. Each onNext or onError call ends in one of the two
 * overridden callbacks, and that callback appends a line to results, so the order and content of
 * all outcomes compare as one string.
 */
package com.qualador.aiclean.base;

import static org.junit.Assert.assertEquals;

import com.qualador.aiclean.bean.BaseResponse;
import com.qualador.aiclean.exception.ApiException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The rule every server call rests on: code 0 is a success, any other code and any exception a
 * failure.
 */
public class CommonObserverTest {
    /**
     * Both callbacks append here. JUnit makes a new test instance per test, so each test starts
     * with an empty list.
     */
    private final List<String> results = new ArrayList<>();

    private final CommonObserver<BaseResponse<String>> observer = new CommonObserver<BaseResponse<String>>() {
        @Override
        protected void onSuccess(BaseResponse<String> response) {
            results.add("success " + response.data);
        }

        @Override
        protected void onFail(ApiException e) {
            results.add("fail " + e.getCode() + " " + e.getMessage());
        }
    };

    /**
     * Fills the three public fields that a server reply carries.
     */
    private static BaseResponse<String> response(int code, String msg, String data) {
        BaseResponse<String> response = new BaseResponse<>();
        response.code = code;
        response.msg = msg;
        response.data = data;
        return response;
    }

    @Test
    public void responseCodeDecidesSuccess() {
        observer.onNext(response(0, "success", "x"));
        // A nonzero code goes to onFail with the reply's msg as the message, even though data is
        // null.
        observer.onNext(response(1, "already latest", null));
        assertEquals("[success x, fail 1 already latest]", results.toString());
    }

    @Test
    public void requestErrorIsFailure() {
        // An exception carries no server code, so the failure gets CODE_REQUEST_FAILED and keeps
        // the exception's own message.
        observer.onError(new IOException("Failed to connect"));
        assertEquals("[fail " + ApiException.CODE_REQUEST_FAILED + " Failed to connect]", results.toString());
    }
}
