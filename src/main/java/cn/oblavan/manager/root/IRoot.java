/*
 * Declares the callbacks an activity implements to load data, send requests, receive results or
 * failures, and read lists, success flags and content from result strings.
 */
package cn.oblavan.manager.root;

import java.util.List;
import java.util.Map;

public interface IRoot {

    void  initData();

    void doRequest(String url, ReParam reParam,
                   int code, String content,
                   boolean show);

    void onComplete(String result, int code);

    void onFailure(String msg);

    List<Map> getLists(String result);

    boolean isSuccess(String result);

    Map getContent(String result);

}
