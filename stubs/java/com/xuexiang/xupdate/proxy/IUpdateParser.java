// Stand-in for XUpdate's version-answer parser contract (com.xuexiang.xupdate.proxy.IUpdateParser; XUpdate
// is published on JitPack only): the app turns the update server's answer text into an UpdateEntity.
package com.xuexiang.xupdate.proxy;

import com.xuexiang.xupdate.entity.UpdateEntity;

public interface IUpdateParser {

    UpdateEntity parseJson(String json) throws Exception;
}
