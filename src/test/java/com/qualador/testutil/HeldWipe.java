package com.qualador.testutil;

import com.qualador.aicleancore.algo.AiCleanManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A stage listener that keeps the wipe's worker in its progress report until released. The first
 * report comes before any writer starts, so the wipe stays running with nothing written.
 */
public class HeldWipe implements AiCleanManager.IAiCleanManagerListener {
    private final CountDownLatch released = new CountDownLatch(1);

    public void release() {
        released.countDown();
    }

    @Override
    public void onStageChanged(int oldStage, int newStage) {
    }

    @Override
    public void onError(int error) {
    }

    @Override
    public void onStageProgress(int stage, long progress, long totalProgress) {
        try {
            released.await(60, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
