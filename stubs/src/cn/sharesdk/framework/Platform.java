// Stand-in for ShareSDK (not rebuilt): a sign-in platform. There is no remote sign-in: showUser
// signs in the stand-in account named by the system properties sharesdk.<platform>.userId,
// .userName, .userIcon, .userGender and .token (platform name in lower case), and reports it
// to the listener on the main thread.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;
import java.util.HashMap;
import java.util.Locale;

public class Platform {
    public static final int ACTION_USER_INFOR = 8;

    private final String name;
    private PlatformActionListener listener;
    private PlatformDb db;

    Platform(String name) {
        this.name = name;
    }

    public PlatformActionListener getPlatformActionListener() { return listener; }

    public void setPlatformActionListener(PlatformActionListener listener) { this.listener = listener; }

    public boolean isAuthValid() { return db != null; }

    public void removeAccount(boolean clearCookies) { db = null; }

    public PlatformDb getDb() {
        return db != null ? db : new PlatformDb("", "", "", "", "");
    }

    /** Signs in the stand-in account; account == null asks for the signed-in user's own info. */
    public void showUser(String account) {
        String prefix = "sharesdk." + name.toLowerCase(Locale.ROOT) + ".";
        PlatformDb user = new PlatformDb(
                System.getProperty(prefix + "userId", "wx-stand-in-1"),
                System.getProperty(prefix + "userName", "WeChat User"),
                System.getProperty(prefix + "userIcon", ""),
                System.getProperty(prefix + "userGender", "m"),
                System.getProperty(prefix + "token", "wx-token"));
        db = user;
        HashMap<String, Object> res = new HashMap<>();
        res.put("id", user.getUserId());
        res.put("nickname", user.getUserName());
        res.put("icon", user.getUserIcon());
        res.put("gender", user.getUserGender());
        PlatformActionListener l = listener;
        if (l != null) new Handler(Looper.getMainLooper()).post(() -> l.onComplete(this, ACTION_USER_INFOR, res));
    }
}
