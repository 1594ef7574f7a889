/*
 * Singleton entry point of the payment SDK. It extends PayCallImpl, and every overridden method
 * passes its arguments straight to the superclass, so the behavior lives there. Callers get the
 * shared object, typed as IPayCall, through getInstance.
 */
package com.rennemex.jfpalpay.pos;

import android.content.Context;

import com.rennemex.jfpalpay.pos.payment.IPayCall;
import com.rennemex.jfpalpay.pos.payment.PayCallImpl;

import java.util.HashMap;

public final class RennemexPay extends PayCallImpl {

    public static final String SDK_VERSION = "1.1.8";

    /**
     * getInstance sets this to true just before it calls the constructor, and the constructor
     * resets it. A construction made any other way therefore finds it false.
     */
    private static boolean refDL = false;
    private static RennemexPay _instance = null;
    //instance Init
    public static IPayCall getInstance() {

        // Creates the object on the first call and returns that same object on every later call.
        if (_instance == null) {
            refDL = !refDL;

            _instance = new RennemexPay();
        }
        return _instance;
    }

    /**
     * When refDL is false, the constructor only prints an IllegalAccessException stack trace; the
     * object is still created.
     */
    private RennemexPay() {
        if(refDL){
           refDL = !refDL;
        }else {
            try {
                throw new IllegalAccessException("不允许通过反射方式创建.");
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * init can throw IllegalAccessException, which callers must handle.
     */
    @Override
    public void init(Context context, RennemexEnvironment environment) throws IllegalAccessException {
        super.init(context, environment);
    }

    @Override
    public RennemexEnvironment getEnvironment() {
        return super.getEnvironment();
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public boolean isDestroy() {
        return super.isDestroy();
    }

    @Override
    public String getSn(String snMsg) {
        return super.getSn(snMsg);
    }

    @Override
    public void httpCycle(Object var) {
        super.httpCycle(var);
    }

    @Override
    public void setPayMode(int payMode) {
        super.setPayMode(payMode);
    }

    @Override
    public void cardPayTask(HashMap<String, Object> map, PayCallStateListener stateListener) {
        super.cardPayTask(map, stateListener);
    }

    @Override
    public void noCardPayTask(HashMap<String, Object> map, PayCallStateListener stateListener) {
        super.noCardPayTask(map, stateListener);
    }

    @Override
    public void cancelPayTask(HashMap<String, Object> map, PayCallStateListener stateListener) {
        super.cancelPayTask(map, stateListener);
    }

    @Override
    public void ysqTask(HashMap<String, Object> map, PayCallStateListener stateListener) {
        super.ysqTask(map, stateListener);
    }

    @Override
    public void ysqCancelTask(HashMap<String, Object> map, PayCallStateListener stateListener) {
        super.ysqCancelTask(map, stateListener);
    }

    @Override
    public void ysqCompleteCancelTask(HashMap<String, Object> map, PayCallStateListener stateListener) {
        super.ysqCompleteCancelTask(map, stateListener);
    }

    @Override
    public void ysqCompleteTask(HashMap<String, Object> map, boolean isReverse, PayCallStateListener stateListener) {
        super.ysqCompleteTask(map, isReverse, stateListener);
    }

    @Override
    public void publicTask(HashMap<String, Object> map, PayCallStateListener stateListener) {
        super.publicTask(map, stateListener);
    }

    @Override
    public void printTask(Object[] title, Object[] context, PayCallStateListener stateListener) {
        super.printTask(title, context, stateListener);
    }
}
