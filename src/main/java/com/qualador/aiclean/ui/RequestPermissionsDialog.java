/*
 * Shows a full-screen translucent dialog asking for further permissions, with a button that
 * requests them through AiCleanPermissionUtils for the host activity. MainActivity creates it on
 * ShowGetPermissionsDialogEvent and dismisses it once the permissions hold. Views are bound in
 * each onCreateView and released in onDestroyView, so the bound fields are usable only between
 * those two calls.
 */
package com.qualador.aiclean.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.qualador.aiclean.R;
import com.qualador.aiclean.util.AiCleanPermissionUtils;

public class RequestPermissionsDialog extends DialogFragment {

    @BindView(R.id.need_permissions_count_text)
    TextView mNeedPermissionsCountText;

    @BindView(R.id.start_clean_btn)
    TextView mStartCleanBtn;

    Unbinder unbinder;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A normal style with the translucent no-title theme replaces the default dialog frame.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.request_permissons_dialog, container, false);
        // The Unbinder is kept so onDestroyView can release this view's bindings; each recreated
        // view replaces it.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AiCleanPermissionUtils.getNeedOtherPermissionCount(getActivity());
        mNeedPermissionsCountText.setText("还需更多授权");
        mStartCleanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is made for the host activity, and MainActivity handles the
                // REQUEST_CODE_OTHER result.
                AiCleanPermissionUtils.requestOtherPermission(getActivity());
            }
        });
    }


    public void show(FragmentManager fragmentManager){
        // The class simple name serves as the fragment tag, the same tag form MainActivity uses
        // when showing its other dialogs.
        String tag = getClass().getSimpleName();
        show(fragmentManager, tag);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

}
