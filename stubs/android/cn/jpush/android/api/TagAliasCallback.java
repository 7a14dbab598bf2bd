package cn.jpush.android.api;

import java.util.Set;

/**
 * Stand-in for JPush's TagAliasCallback (cn.jpush.android.api, push service: plain stand-in): the
 * result of a setAlias call.
 */
public interface TagAliasCallback {

    /** @param code 0 on success */
    void gotResult(int code, String alias, Set<String> tags);
}
