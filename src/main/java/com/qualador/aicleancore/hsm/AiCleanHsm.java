/*
 * Runs a disk wipe as a hierarchical state machine. The public start, stop, pause and resume calls
 * and the wipe algorithm's finish and error callbacks are all posted as messages, and whichever
 * state is current decides what each one does. The init state waits for a start. The overwrite
 * parent state, with idle, doing and pause children, marks the wipe stage and start time on entry
 * and cleans up the algorithm on exit. A finish leads to the done state and an error to the error
 * state. Stage changes, errors and progress go to an optional IHsmListener, and progress is
 * forwarded at once rather than through the queue.
 */
package com.qualador.aicleancore.hsm;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.qualador.aicleancore.algo.AiCleanManager;
import com.qualador.aicleancore.algo.ClearDiskAlgoFactory;
import com.qualador.aicleancore.algo.IClearDisk;
import com.qualador.aicleancore.algo.IClearDiskListener;
import com.qualador.hsm.IState;
import com.qualador.hsm.State;
import com.qualador.hsm.StateMachine;

public class AiCleanHsm extends StateMachine implements IClearDiskListener {
    private final static String TAG = "AiCleanHsm";

    private Context context;

    private final static int START_WORK_MSG = 1;            // 开始工作状态信息
    private final static int STOP_WORK_MSG = 2;             // 停止工作状态信息
    private final static int PAUSE_WORK_MSG = 3;            // 暂停工作状态信息
    private final static int RESUME_WORK_MSG = 4;           // 恢复工作状态信息

    private final static int OVER_WRITE_PREPARE_DONE_MSG = 5;   // 覆写任务准备完成信息
    /**
     * The start, finish and error codes are posted by this object's own IClearDiskListener
     * callbacks; the error message carries the error code boxed in obj.
     */
    private final static int OVER_WRITE_CLEAR_START_MSG = 6;
    private final static int OVER_WRITE_CLEAR_FINISH_MSG = 7;
    private final static int OVER_WRITE_CLEAR_ERROR_MSG = 8;
    private final static int OVER_WRITE_CLEAR_PROGRESS_MSG = 9;

    private InitState initState = new InitState();
    private OverWriteState overWriteState = new OverWriteState();
    private OverWriteStateIdle overWriteStateIdle = new OverWriteStateIdle();
    private OverWriteStateDoing overWriteStateDoing = new OverWriteStateDoing();
    private OverWriteStatePause overWriteStatePause = new OverWriteStatePause();
    private DoneState doneState = new DoneState();
    private ErrorState errorState = new ErrorState();

    private int currentStage = AiCleanManager.IDLE_STAGE;    // 当前任务阶段
    private boolean isPaused = false;

    private long startWipeTime;     // 开始擦除的时间

    /**
     * Built once in the constructor and reused for every run; each entry into the idle state
     * prepares it again and each exit from the overwrite state cleans it up.
     */
    private IClearDisk clearDisk = null;
    private IHsmListener listener;

    public AiCleanHsm(String name, Context context) {
        super(name);

        this.context = context;
        // 添加状态
        addState(initState);
        // Idle, doing and pause are children of the overwrite state, so messages they don't
        // handle, such as stop, finish and error, are left to that parent.
        addState(overWriteState);
        addState(overWriteStateIdle, overWriteState);
        addState(overWriteStateDoing, overWriteState);
        addState(overWriteStatePause, overWriteState);
        addState(doneState);
        addState(errorState);
        // 设置初始化状态
        setInitialState(initState);

        // 创建清理算法
        clearDisk = ClearDiskAlgoFactory.createClearDiskAlgo(3, context);
        clearDisk.setClearListener(this);
        clearDisk.setRunCount(1);
    }

    /**
     * 开始擦除存储空间任务
     */
    public void startCleanWork() {
        // Only posts the message, so the state has not changed yet when this returns; only the
        // init state acts on a start.
        sendMessage(START_WORK_MSG);
    }

    /**
     * 结束擦除存储空间任务
     */
    public void stopCleanWork() {
        // Handled by the overwrite parent state; in the init, done or error state no shown code
        // reacts to it.
        sendMessage(STOP_WORK_MSG);
    }

    /**
     * 暂停当前状态
     */
    public void pauseCleanWork() {
        // The idle state moves to pause without touching the algorithm, while the doing state
        // pauses the algorithm first; other states ignore it.
        sendMessage(PAUSE_WORK_MSG);
    }

    public void resumeCleanWork() {
        sendMessage(RESUME_WORK_MSG);
    }

    public synchronized int getCurrentStage() {
        return currentStage;
    }

    /**
     * Reports before assigning, so a listener that calls getCurrentStage from inside
     * onHsmStageChanged on the same thread still reads the old stage; setting the same value
     * again, for example WIPE_DATA_STAGE twice, reports nothing.
     */
    public synchronized void setCurrentStage(int currentStage) {
        if (this.currentStage != currentStage) {
            reportStageChanged(this.currentStage, currentStage);
        }

        this.currentStage = currentStage;
    }

    /**
     * Decides by the current state's name rather than by a field, so it is true only while that
     * name contains "Pause".
     */
    public synchronized boolean isPaused() {
        IState state = getCurrentState();

        return state != null && state.getName() != null && state.getName().contains("Pause");
    }

    /**
     * Holds System.currentTimeMillis() from the moment the overwrite state was entered, and 0
     * before that and after it is left.
     */
    public long getStartWipeTime() {
        return startWipeTime;
    }

    public void setStartWipeTime(long startWipeTime) {
        this.startWipeTime = startWipeTime;
    }

    private void reportStageChanged(int oldStage, int nowStage) {
        Log.d(TAG, "Stage changed: " + oldStage + " -> " + nowStage);
        if (listener != null) {
            listener.onHsmStageChanged(oldStage, nowStage);
        }
    }

    private void reportError(int stage, int error) {
        Log.d(TAG, "reportError: " + stage + ", errCode: " + error);
        if (listener != null) {
            listener.onHsmError(stage, error);
        }
    }

    public IHsmListener getListener() {
        return listener;
    }

    public void setListener(IHsmListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClearStart() {
        Log.d(TAG, "onClearStart");
        sendMessage(OVER_WRITE_CLEAR_START_MSG);
    }

    @Override
    public void onClearFinish() {
        Log.d(TAG, "onClearFinish");
        sendMessage(OVER_WRITE_CLEAR_FINISH_MSG);
    }

    @Override
    public void onError(int errCode) {
        Log.d(TAG, "onError errCode = " + errCode);
        // obtainMessage boxes errCode into an Integer in obj, which the overwrite state unboxes
        // when it reports the error.
        obtainMessage(OVER_WRITE_CLEAR_ERROR_MSG, errCode).sendToTarget();
    }

    @Override
    public void onProgress(long currentSize, long totalSize) {
        Log.d(TAG, "onProgress currentSize = " + currentSize + ", totalSize = " + totalSize);
        if (listener != null) {
            listener.onHsmStageProgress(currentStage, currentSize, totalSize);
        }
    }

    /**
     * Resets the stage to idle and the start time to 0 on every entry, whether at startup or after
     * a stop; only a start message leads out of it.
     */
    class InitState extends State {
        @Override
        public void enter() {
            Log.d(TAG, "InitState: enter");
            setCurrentStage(AiCleanManager.IDLE_STAGE);
            startWipeTime = 0;
        }

        @Override
        public boolean processMessage(Message msg) {
            Log.d(TAG, "processMessage: " + msg.what);

            boolean ret = true;
            switch (msg.what) {
                case START_WORK_MSG:
                    transitionTo(overWriteStateIdle);
                    break;
                default:
                    ret = false;
                    break;
            }

            return ret;
        }

        @Override
        public void exit() {
            Log.d(TAG, "InitState: exit");
        }
    }

    /**
     * 覆写状态
     */
    class OverWriteState extends State {
        @Override
        public void enter() {
            Log.d(TAG, "OverWriteState: enter");
            // Entering a child, for example idle after a start, passes through this enter first,
            // so the stage becomes WIPE_DATA_STAGE before preparation begins.
            setCurrentStage(AiCleanManager.WIPE_DATA_STAGE);
            startWipeTime = System.currentTimeMillis();
        }

        @Override
        public boolean processMessage(Message msg) {
            Log.d(TAG, "OverWriteState processMessage: " + msg.what);

            boolean ret = false;
            switch (msg.what) {
                case STOP_WORK_MSG:
                    // The algorithm is stopped before the transition; leaving this state then runs
                    // exit, which calls cleanUp and zeroes the start time, and init's enter sets
                    // the stage back to idle.
                    clearDisk.stop();

                    ret = true;
                    // 切换到Init状态
                    transitionTo(initState);
                    break;
                case OVER_WRITE_CLEAR_FINISH_MSG:
                    transitionTo(doneState);
                    break;
                case OVER_WRITE_CLEAR_ERROR_MSG:
                    // msg.obj is the Integer boxed by onError; currentStage is still
                    // WIPE_DATA_STAGE here because the error state's enter has not run yet.
                    reportError(currentStage, (Integer) msg.obj);
                    transitionTo(errorState);
                    break;
                default:
                    break;
            }

            return ret;
        }

        @Override
        public void exit() {
            // Runs when leaving the overwrite family for init, done or error, not when moving
            // between its idle, doing and pause children.
            Log.d(TAG, "OverWriteState: exit");
            clearDisk.cleanUp();
            startWipeTime = 0;
        }
    }

    /**
     * 清理工具空闲
     */
    class OverWriteStateIdle extends State {
        @Override
        public void enter() {
            // Prepares and cleans up the algorithm, then posts a message to itself, so the move to
            // doing happens on the next message after enter has returned instead of inside it.
            Log.d(TAG, "OverWriteStateIdle: enter");

            // 准备清理
            clearDisk.prepare();
            clearDisk.cleanUp();

            // 发送清理准备完成的消息
            sendMessage(OVER_WRITE_PREPARE_DONE_MSG);
        }

        @Override
        public boolean processMessage(Message msg) {
            Log.d(TAG, "OverWriteStateIdle processMessage: " + msg.what);

            boolean ret = false;
            switch (msg.what) {
                case OVER_WRITE_PREPARE_DONE_MSG:
                    transitionTo(overWriteStateDoing);
                    ret = true;
                    break;
                // A pause that arrives before the prepare-done message is handled moves straight
                // to pause; the algorithm has not been started yet, so nothing is paused.
                case PAUSE_WORK_MSG:
                    // 切换到暂停状态
                    transitionTo(overWriteStatePause);
                    break;
                default:
                    break;
            }

            return ret;
        }

        @Override
        public void exit() {
            Log.d(TAG, "OverWriteStateIdle: exit");
        }
    }

    /**
     * 清理工具执行中
     */
    class OverWriteStateDoing extends State {
        @Override
        public void enter() {
            Log.d(TAG, "OverWriteStateDoing: enter");
            clearDisk.start();
        }

        @Override
        public boolean processMessage(Message msg) {
            Log.d(TAG, "OverWriteStateDoing processMessage: " + msg.what);

            boolean ret = false;
            switch (msg.what) {
                case PAUSE_WORK_MSG:
                    // The algorithm is paused before the transition, which is why the pause
                    // state's enter does nothing itself.
                    clearDisk.pause();
                    transitionTo(overWriteStatePause);
                    break;
                default:
                    break;
            }

            return ret;
        }

        @Override
        public void exit() {
            Log.d(TAG, "OverWriteStateDoing: exit");
        }
    }

    /**
     * 清理工具暂停
     */
    class OverWriteStatePause extends State {
        @Override
        public void enter() {
            Log.d(TAG, "OverWriteStatePause: enter");
        }

        @Override
        public boolean processMessage(Message msg) {
            Log.d(TAG, "OverWriteStatePause processMessage: " + msg.what);

            boolean ret = false;
            switch (msg.what) {
                case RESUME_WORK_MSG:
                    // resume is called on the algorithm before the transition, and the doing
                    // state's enter then calls start on it as well.
                    clearDisk.resume();
                    transitionTo(overWriteStateDoing);
                    break;
                default:
                    break;
            }

            return ret;
        }

        @Override
        public void exit() {
            Log.d(TAG, "OverWriteStatePause: exit");
        }
    }

    /**
     * 擦除成功
     */
    class DoneState extends State {
        @Override
        public void enter() {
            Log.d(TAG, "DoneState: enter");
            // No message is handled here and no shown code transitions out, so a finished run
            // stays in this state.
            setCurrentStage(AiCleanManager.DONE_STAGE);
        }

        @Override
        public boolean processMessage(Message msg) {
            Log.d(TAG, "DoneState processMessage: " + msg.what);

            boolean ret = false;
            switch (msg.what) {
                default:
                    break;
            }

            return ret;
        }

        @Override
        public void exit() {
            Log.d(TAG, "DoneState: exit");
        }
    }

    /**
     * 擦除失败
     */
    class ErrorState extends State {
        @Override
        public void enter() {
            Log.d(TAG, "ErrorState: enter");
            setCurrentStage(AiCleanManager.ERROR_STAGE);
        }

        @Override
        public boolean processMessage(Message msg) {
            Log.d(TAG, "ErrorState processMessage: " + msg.what);

            boolean ret = false;
            switch (msg.what) {
                default:
                    break;
            }

            return ret;
        }

        @Override
        public void exit() {
            Log.d(TAG, "ErrorState: exit");
        }
    }

    /**
     * onHsmStageChanged and onHsmError are called while a message is being handled,
     * onHsmStageChanged inside the synchronized setCurrentStage; onHsmStageProgress comes straight
     * from the algorithm's own callback.
     */
    public interface IHsmListener {
        void onHsmStageChanged(int oldStage, int newStage);
        void onHsmStageProgress(int stage, long currentSize, long totalSize);
        void onHsmError(int stage, int error);
    }
}
