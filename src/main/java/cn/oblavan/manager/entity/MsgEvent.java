/*
 * Event that carries an insurance list's tab position, status filter and search text. All three
 * are set once in the constructor; there are no setters.
 */
package cn.oblavan.manager.entity;

/**
 * EventBus 事件：保险列表的页签位置、状态筛选和搜索词
 */
public class MsgEvent {

    private int position;
    private int status;
    private String search;

    public MsgEvent(int position, int status, String search) {
        this.position = position;
        this.status = status;
        this.search = search;
    }

    public int getPosition() {
        return position;
    }

    public int getStatus() {
        return status;
    }

    public String getSearch() {
        return search;
    }
}
