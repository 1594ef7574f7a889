// Stand-in for the WeiPOS (WangPOS) terminal SDK's printer contract (cn.weipass.pos.sdk.IPrint, a vendor
// jar that no registry serves): the event listener and the image gravity the app's WangPosPrinter uses.
package cn.weipass.pos.sdk;

public interface IPrint {

    void setOnEventListener(OnEventListener listener);

    interface OnEventListener {
        void onEvent(int what, String msg);
    }

    enum Gravity {
        CENTER
    }
}
