/*
 * Base for commands that end through complete(), which passes the result either to the native
 * responseNative or to the subclass's parserAndTellListener, as chosen at construction.
 */
package sgt.utils.website.command;

/**
 * 指令基底，結果可交給原生程式或交給 parserAndTellListener 處理。
 */
public abstract class NativeCommand {
    
    protected NativeCommand(boolean useNativeResponse) {
        this.useNativeResponse = useNativeResponse;
    }
    
    public abstract void execute();

    protected abstract void parserAndTellListener();
    
    /**
     * Any Throwable from the native call is caught and printed, whereas exceptions from
     * parserAndTellListener reach the caller.
     */
    protected final void complete() {
        if (useNativeResponse)
            try {
                responseNative();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        else
            parserAndTellListener();
    }
    
    /**
     * Always overwritten by the constructor argument.
     */
    private boolean useNativeResponse = true;

    native private void responseNative();
}
