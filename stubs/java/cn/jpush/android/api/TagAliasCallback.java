// Stand-in for the JPush SDK: the alias/tags result callback. Not the real SDK.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int responseCode, String alias, Set<String> tags);
}
