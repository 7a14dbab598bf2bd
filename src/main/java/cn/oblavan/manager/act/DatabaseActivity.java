/*
 * A test screen for notifications, remote image loading and the local database. On start it
 * creates two notification channels on Android 8.0 and later. It also downloads one image on a
 * background thread, then hands it to the main thread through a Handler. Public methods that take
 * a View post chat or subscription notifications, which share a counting id. Other such methods
 * insert, delete, update and list SelectedDriversDb rows through the xUtils DbManager, and each
 * database change ends by listing the rows in tvResult.
 */
package cn.oblavan.manager.act;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.oblavan.manager.R;
import cn.oblavan.manager.db.SelectedDriversDb;
import cn.oblavan.manager.root.Const;
import cn.oblavan.manager.root.RootActivity;
import cn.oblavan.manager.root.RootApp;
import cn.oblavan.manager.utils.ToastUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_database)
public class DatabaseActivity extends RootActivity implements CompoundButton.OnCheckedChangeListener {

    private EditText nameET;
    private EditText ageET;
    private TextView tvResult;
    private CheckBox sexBox;
    /**
     * Mirrors the checkbox state; it is written in onCheckedChanged and is not read in this class.
     */
    private boolean isMale;

    private ImageView iv;
    private Bitmap bitmap = null;
    private TextView textView;
    /**
     * Notification id shared by both send methods. It grows after each post so notifications add
     * up instead of replacing each other: chat gets 0, then subscription gets 1.
     */
    private int id = 0;
    private DbManager dbManager;

    /**
     * The image address is a base from Const.host, with a default, followed by a fixed path.
     */
    private String url = Const.host("manager.static.host", "https://static-test.example") + "/order/201904/f49a83cd8cc776b91176e90a721b73788616.jpg!receipt_thumb";

    /**
     * Created while the activity is being built on the main thread, so handleMessage runs there
     * and may touch the ImageView. The message content is ignored, and a null bitmap leaves the
     * image as it was.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (bitmap != null) {
                iv.setImageBitmap(bitmap);
            }
        }
    };

    @Override
    public void initData() {
        initView();
        dbManager = RootApp.getDbManager();
        //8.0及以上需创建通知渠道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel("chat", "聊天消息", NotificationManager.IMPORTANCE_HIGH);
            createNotificationChannel("subscribe", "订阅消息", NotificationManager.IMPORTANCE_DEFAULT);
        }

        // The download runs off the main thread, where Android rejects network calls. The bitmap
        // field is set before the message is sent, so the handler sees it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                bitmap = returnBitMap(url);
                handler.sendEmptyMessage(1);
            }
        }).start();
    }

    private void initView() {
        textView = findViewById(R.id.tv);
        tvResult = findViewById(R.id.tv_result);
        nameET = findViewById(R.id.name_et);
        ageET = findViewById(R.id.age_et);
        sexBox = findViewById(R.id.sex_box);
        iv = findViewById(R.id.iv);
        sexBox.setOnCheckedChangeListener(this);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel(String channelId, String channelName, int importance) {
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        channel.setShowBadge(true);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.createNotificationChannel(channel);
    }

    // 发送聊天消息
    public void sendChatMsg(View view) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        //8.0及以上：渠道被关闭时引导用户打开
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = manager.getNotificationChannel("chat");
            // IMPORTANCE_NONE means the user switched this channel off. The settings screen for
            // that channel is opened, and the notification is still posted below.
            if (channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                //跳转系统该渠道的通知设置界面
                Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, channel.getId());
                startActivity(intent);
                ToastUtil.show(this, "请手动将通知打开");
            }
        }

        Notification notification = new NotificationCompat.Builder(this, "chat")
                .setContentTitle("收到一条聊天消息")
                .setContentText("今天中午吃什么？" + id)//设置内容
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.logo)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.logo))
                .setAutoCancel(true)//点击后通知自动消失
                .build();

        // The id is used first and then increased, so the text suffix matches the id of this
        // notification.
        manager.notify(id, notification);
        id++;
    }

    // 发送订阅消息
    public void sendSubscribeMsg(View view) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        Notification notification = new NotificationCompat.Builder(this, "subscribe")
                .setContentTitle("收到一条订阅消息")
                .setContentText("地铁沿线30万商铺抢购中！" + id)//设置内容
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.logo)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.logo))
                .setAutoCancel(true)//点击后通知自动消失
                .build();

        manager.notify(id, notification);
        id++;
    }

    //添加数据
    public void insert(View view) {
        String name = nameET.getText().toString();
        String age = ageET.getText().toString();
        // Only name and age come from input; the other constructor values are fixed. query(null)
        // then refreshes the list on screen.
        SelectedDriversDb user = new SelectedDriversDb(9, name, age, "137137", "1234", "中夺");
        try {
            dbManager.save(user);
            query(null);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    // 删除记录
    public void delete(View view) {
        try {
            // Rows with age 19 are deleted and the remaining rows are listed; the whole table is
            // then dropped after the list is drawn.
            dbManager.delete(SelectedDriversDb.class, WhereBuilder.b("age", "=", 19));
            query(null);
            dbManager.dropTable(SelectedDriversDb.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    // 更新数据
    public void update(View view) {
        try {
            // Rows with age "18" get a new name and sex; the list is then refreshed.
            dbManager.update(SelectedDriversDb.class, WhereBuilder.b("age", "=", "18"), new KeyValue("name", "赵四s"), new KeyValue("sex", true));
            query(null);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    // 查询数据
    public void query(View view) {
        List<SelectedDriversDb> users;
        try {
            users = dbManager.selector(SelectedDriversDb.class).findAll();
            // A null result and an empty result both show the no-data message.
            if (users != null && users.size() > 0) {
                tvResult.setText("");
                for (SelectedDriversDb user : users) {
                    tvResult.append(user.toString() + "\n");
                }
            } else {
                ToastUtil.show(this, "暂无数据");
                tvResult.setText("暂无数据");
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    // 从网络地址加载图片
    public Bitmap returnBitMap(String url) {
        URL myFileUrl = null;
        Bitmap bitmap = null;

        try {
            myFileUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        try {
            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * This screen sends no requests through the base class, so both callbacks are empty.
     */
    @Override
    public void onComplete(String result, int requestType) {

    }

    @Override
    public void onFailure(String msg) {

    }

    /**
     * Called whenever the sex checkbox changes, since the activity registered itself in initView.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        isMale = isChecked;
    }
}
