// Stand-in for the WeiPOS (WangPOS) terminal SDK's entry point (cn.weipass.pos.sdk.impl.WeiposImpl, a
// vendor jar that no registry serves): as().openLatticePrinter() hands out the terminal's one printer.
package cn.weipass.pos.sdk.impl;

import cn.weipass.pos.sdk.LatticePrinter;

public class WeiposImpl {

    private static final WeiposImpl INSTANCE = new WeiposImpl();

    private LatticePrinter latticePrinter;

    private WeiposImpl() {
    }

    public static WeiposImpl as() {
        return INSTANCE;
    }

    public synchronized LatticePrinter openLatticePrinter() {
        if (latticePrinter == null) {
            latticePrinter = new LatticePrinter();
        }
        return latticePrinter;
    }
}
