package com.tornerel.tax.core.dispatch;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.tornerel.tax.StringCipher;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.config.ConfigHelper;
import com.tornerel.tax.config.ConfigManager;
import com.tornerel.tax.tracking.EventReporter;
import com.tornerel.tax.device.DeviceInfo;
import com.tornerel.tax.device.PreferenceStore;
import com.tornerel.tax.core.session.TaskQueue;
import com.tornerel.tax.core.http.HttpClient;
import com.tornerel.tax.core.event.Database;
import com.tornerel.tax.core.event.db.DbTable;
import com.tornerel.tax.util.DeviceProperties;
import com.tornerel.tax.util.UserAgent;
import com.tornerel.tax.util.runtime.RuntimeInfo;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventDispatcher {
  public static String TAG = StringCipher.DEFAULT.decrypt(new byte[]{}, new byte[]{-124, -86});
  public HandlerThread thread;
  public Handler handler;
  public Context context;
  public Database database;
  public EventReporter reporter;
  public boolean started;
  public boolean sending;
  public long lastSendTime;
  public long retryDelay = 10000L;
  public int batchLimit = 20;

  public EventDispatcher(EventReporter reporter, Database database) {
    this.reporter = reporter;
    this.database = database;
    this.thread = new HandlerThread(StringCipher.decode(new byte[]{}, new byte[]{}));
    this.thread.start();
    this.handler = new Handler(this.thread.getLooper()) {
      @Override
      public void handleMessage(Message msg) {
        if (msg.what == 1) {
          EventDispatcher dispatcher = EventDispatcher.this;
          Context applicationContext = dispatcher.context.getApplicationContext();
          NetworkInfo info;

          try {
            info = ((ConnectivityManager) applicationContext.getSystemService(StringCipher.DEFAULT.decrypt(new byte[]{}, new byte[]{-29, 116}))).getActiveNetworkInfo();
          } catch (Error | Exception e) {
            e.printStackTrace();
            info = null;
          }

          boolean offline = info == null || !info.isConnected();
          if (offline) {
            Log.d(EventDispatcher.TAG, StringCipher.DEFAULT.decrypt(new byte[]{}, new byte[]{}));
            dispatcher.scheduleNext();
          } else {
            String url = dispatcher.reporter.reportUrl;
            if (TextUtils.isEmpty(url)) {
              Log.d(EventDispatcher.TAG, StringCipher.DEFAULT.decrypt(new byte[]{}, new byte[]{54, 82}));
              dispatcher.scheduleNext();
            } else {
              // More pending events than one batch holds: keep sending right away
              if (dispatcher.database.counter.get() > dispatcher.batchLimit) {
                dispatcher.send(url, false);
              } else {
                dispatcher.send(url, true);
              }
            }
          }
        }

      }
    };
  }

  public static void log(EventDispatcher dispatcher, String message) {
    Log.d(TAG, message);
  }

  public final void scheduleNext() {
    this.handler.sendEmptyMessageDelayed(1, this.retryDelay);
  }

  public final void send(String url, final boolean scheduleAfter) {
    Database database = this.database;
    int limit = this.batchLimit;
    final List<Database.Entry> records = new ArrayList<>();
    synchronized (database) {
      DbTable table = database.table;
      SQLiteDatabase readableDatabase = table.helper.getReadableDatabase();
      Cursor cursor = null;
      try {
        cursor = readableDatabase.query(table.tableName, null, null, null, null, null, null, String.valueOf(limit));
        if (cursor != null) {
          while (cursor.moveToNext()) {
            Database.Entry record = new Database.Entry();
            record.id = cursor.getInt(cursor.getColumnIndex(StringCipher.DEFAULT.decrypt(new byte[]{}, new byte[]{})));
            record.value = cursor.getString(cursor.getColumnIndex(StringCipher.DEFAULT.decrypt(new byte[]{}, new byte[]{})));
            records.add(record);
          }
        }
      } catch (Exception | Error e) {
        e.printStackTrace();
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }
    }

    if (records.isEmpty()) {
      this.scheduleNext();
      return;
    }

    Log.d(TAG, StringCipher.DEFAULT.decrypt(new byte[]{}, new byte[]{}) + records.size());

    ArrayList<JSONObject> events = new ArrayList<>();
    for (Database.Entry record : records) {
      JSONObject event;
      try {
        event = new JSONObject(record.value);
      } catch (Error | Exception e) {
        e.printStackTrace();
        event = null;
      }
      if (event != null) {
        events.add(event);
      }
    }

    if (events.isEmpty()) {
      this.scheduleNext();
      return;
    }

    Context context = this.context;
    JSONObject body = new JSONObject();
    try {
      JSONArray array = new JSONArray();
      for (JSONObject event : events) {
        array.put(event);
      }
      body.put(StringCipher.DEFAULT.decrypt(new byte[]{}, new byte[]{}), array);
      this.fillCommonFields(context, body);
    } catch (Exception | Error e) {
      e.printStackTrace();
    }

    // Gzip the request body
    String json = body.toString();
    String charset = StringCipher.DEFAULT.decrypt(new byte[]{}, new byte[]{-81, -34});
    byte[] compressed = null;
    if (json != null && json.length() != 0) {
      try {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        GZIPOutputStream gzipStream = new GZIPOutputStream(stream);
        gzipStream.write(json.getBytes(charset));
        gzipStream.close();
        compressed = stream.toByteArray();
      } catch (Exception | Error e) {
        e.printStackTrace();
      }
    }

    // Encrypt the compressed body with the reporter's key and IV; on failure nothing is sent
    EventReporter reporter = this.reporter;
    String keyText = reporter.aesKey;
    String ivText = reporter.aesIv;
    byte[] encrypted = null;
    try {
      byte[] key = DeviceProperties.hexToBytes(keyText);
      byte[] iv = DeviceProperties.hexToBytes(ivText);
      Cipher cipher = Cipher.getInstance(StringCipher.DEFAULT.decrypt(new byte[]{}, new byte[]{-62, -13}));
      cipher.getBlockSize();
      String algorithm = StringCipher.DEFAULT.decrypt(new byte[]{}, new byte[]{});
      cipher.init(1, new SecretKeySpec(key, algorithm), new IvParameterSpec(iv));
      encrypted = cipher.doFinal(compressed);
    } catch (Exception | Error e) {
    }

    ResultListener callback = new ResultListener() {
      public void onResult(boolean success) {
        if (success) {
          EventDispatcher.log(EventDispatcher.this, StringCipher.DEFAULT.decrypt(new byte[]{}, new byte[]{}));
          Database db = EventDispatcher.this.database;
          List<Database.Entry> sent = records;
          synchronized (db) {
            try {
              String sizeMessage = StringCipher.DEFAULT.decrypt(new byte[]{}, new byte[]{}) + sent.size();
              Log.d(db.tag, sizeMessage);
              int deleted = db.table.delete(sent);
              String deletedMessage = StringCipher.DEFAULT.decrypt(new byte[]{}, new byte[]{-124, -39}) + deleted;
              Log.d(db.tag, deletedMessage);

              for (int i = 0; i < sent.size(); ++i) {
                db.counter.decrementAndGet();
              }

              String pendingMessage = StringCipher.DEFAULT.decrypt(new byte[]{}, new byte[]{-125, -15}) + db.counter.get();
              Log.d(db.tag, pendingMessage);
            } catch (Error | Exception e) {
              e.printStackTrace();
            }

          }
        } else {
          EventDispatcher.log(EventDispatcher.this, StringCipher.DEFAULT.decrypt(new byte[]{}, new byte[]{-73, 14}));
        }

        EventDispatcher.this.lastSendTime = System.currentTimeMillis();
        EventDispatcher.log(EventDispatcher.this, StringCipher.DEFAULT.decrypt(new byte[]{}, new byte[]{}) + scheduleAfter);
        if (scheduleAfter || !success) {
          EventDispatcher.this.scheduleNext();
        } else {
          EventDispatcher.this.handler.sendEmptyMessage(1);
        }

      }
    };
    if (encrypted != null && encrypted.length != 0) {
      HashMap<String, String> headers = new HashMap<>();
      headers.put(StringCipher.DEFAULT.decrypt(new byte[]{}, new byte[]{}), StringCipher.DEFAULT.decrypt(new byte[]{}, new byte[]{-127, -116}));
      headers.put(StringCipher.DEFAULT.decrypt(new byte[]{}, new byte[]{-13, 126}), StringCipher.DEFAULT.decrypt(new byte[]{}, new byte[]{}));
      headers.put(StringCipher.DEFAULT.decrypt(new byte[]{}, new byte[]{-94, 48}), StringCipher.DEFAULT.decrypt(new byte[]{}, new byte[]{53, 100}));

      HttpClient.post(url, headers, encrypted, 15, new DispatchCallback(this, callback));
    } else {
      callback.onResult(false);
    }

  }

  public final void fillCommonFields(Context context, JSONObject object) {
    try {
      int offsetMinutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000 / 60;
      object.put(StringCipher.decode(new byte[]{}, new byte[]{}), offsetMinutes);
      long firstLaunchTime = DeviceInfo.getFirstLaunchTime(context);
      if (firstLaunchTime > 0L) {
        object.put(StringCipher.decode(new byte[]{}, new byte[]{}), firstLaunchTime);
      }

      object.put(StringCipher.decode(new byte[]{}, new byte[]{}),
          PreferenceStore.getInstance().getValue(StringCipher.decode(new byte[]{}, new byte[]{})));
      object.put(StringCipher.decode(new byte[]{}, new byte[]{}), this.reporter.getUuid());
      object.put(StringCipher.decode(new byte[]{}, new byte[]{}), this.reporter.getConfig().getConfigValue(context));
      object.put(StringCipher.decode(new byte[]{}, new byte[]{}), this.reporter.getConfig().getAdvertisingId(context));
      object.put(StringCipher.decode(new byte[]{}, new byte[]{}), this.reporter.getConfig().getSettingValue(context));
      String language = Locale.getDefault().getLanguage();
      String country = Locale.getDefault().getCountry();
      object.put(StringCipher.decode(new byte[]{}, new byte[]{}), language + StringCipher.decode(new byte[]{}, new byte[]{}) + country);
      object.put(StringCipher.decode(new byte[]{}, new byte[]{}), context.getPackageName());
      object.put(StringCipher.decode(new byte[]{}, new byte[]{}), this.reporter.getAppId());
      object.put(StringCipher.decode(new byte[]{}, new byte[]{}), Build.MANUFACTURER);
      object.put(StringCipher.decode(new byte[]{}, new byte[]{}), Build.MODEL);
      object.put(StringCipher.decode(new byte[]{}, new byte[]{}), 2);
      object.put(StringCipher.decode(new byte[]{}, new byte[]{}), Build.VERSION.RELEASE);
      object.put(StringCipher.decode(new byte[]{}, new byte[]{}), Build.DISPLAY);
      object.put(StringCipher.decode(new byte[]{}, new byte[]{}), ConfigHelper.getDeviceClass(context));
      object.put(StringCipher.decode(new byte[]{}, new byte[]{}), String.valueOf(ConfigHelper.getDeviceLevel(context)));
      object.put(StringCipher.decode(new byte[]{}, new byte[]{}), this.reporter.getCount());
      object.put(StringCipher.decode(new byte[]{}, new byte[]{}), this.reporter.getName());
      object.put(StringCipher.decode(new byte[]{}, new byte[]{}), ConfigHelper.getStorageInfo(context));
      object.put(StringCipher.decode(new byte[]{}, new byte[]{}), ConfigHelper.getMemoryInfo(context));
      object.put(StringCipher.decode(new byte[]{}, new byte[]{}), ConfigHelper.getBatteryInfo(context));
      object.put(StringCipher.decode(new byte[]{}, new byte[]{}), DeviceInfo.getKernelVersion());
      object.put(StringCipher.decode(new byte[]{}, new byte[]{}), DeviceInfo.getNetworkOperator(context));
      // Flags are reported as 1 (true) or 2 (false)
      object.put(StringCipher.decode(new byte[]{}, new byte[]{}), DeviceInfo.hasEmulatorTraits() ? 1 : 2);
      object.put(StringCipher.decode(new byte[]{}, new byte[]{}), DeviceInfo.isDebugEnvironment(context) ? 1 : 2);
      object.put(StringCipher.decode(new byte[]{}, new byte[]{}), DeviceInfo.getSimSlotCount(context));
      object.put(StringCipher.decode(new byte[]{}, new byte[]{}), DeviceInfo.hasProxy(context) ? 1 : 2);
      object.put(StringCipher.decode(new byte[]{}, new byte[]{}), DeviceInfo.hasVirtualInterface() ? 1 : 2);
      object.put(StringCipher.decode(new byte[]{}, new byte[]{}), DeviceInfo.hasAppOpsAccess(context) ? 1 : 2);
      object.put(StringCipher.decode(new byte[]{}, new byte[]{}), DeviceInfo.isRootedDevice(context) ? 1 : 2);
      object.put(StringCipher.decode(new byte[]{}, new byte[]{}), DeviceInfo.isRooted() ? 1 : 2);
      object.put(StringCipher.decode(new byte[]{}, new byte[]{}), DeviceInfo.isEmulator(context) ? 1 : 2);
      object.put(StringCipher.decode(new byte[]{}, new byte[]{}), DeviceInfo.getBluetoothName(context));
      object.put(StringCipher.decode(new byte[]{}, new byte[]{}), DeviceInfo.hasSensors(context) ? 1 : 2);
      object.put(StringCipher.decode(new byte[]{}, new byte[]{}), DeviceInfo.getSignatureHash(context));
      object.put(StringCipher.decode(new byte[]{}, new byte[]{}), ConfigHelper.getInstallSource(TorneRelAds.getContext()));
      object.put(StringCipher.decode(new byte[]{}, new byte[]{}), ConfigHelper.getAppVersion(context));
      object.put(StringCipher.decode(new byte[]{}, new byte[]{}), UserAgent.getUserAgent(context));
      object.put(StringCipher.decode(new byte[]{}, new byte[]{}),
          this.reporter.getConfig().isConfigLimited(context)
              ? StringCipher.decode(new byte[]{}, new byte[]{})
              : StringCipher.decode(new byte[]{}, new byte[]{}));
      object.put(StringCipher.decode(new byte[]{}, new byte[]{}),
          this.reporter.getConfig().isAdvertisingLimited(context)
              ? StringCipher.decode(new byte[]{}, new byte[]{})
              : StringCipher.decode(new byte[]{}, new byte[]{}));
      object.put(StringCipher.decode(new byte[]{}, new byte[]{}), Build.HARDWARE);
      object.put(StringCipher.decode(new byte[]{}, new byte[]{}), ConfigHelper.getCpuInfo(context));
      object.put(StringCipher.decode(new byte[]{}, new byte[]{}), ConfigManager.getInstance().getLaunchCount());
      object.put(StringCipher.decode(new byte[]{}, new byte[]{}), ConfigManager.getInstance().getImpressionCount());
      object.put(StringCipher.decode(new byte[]{}, new byte[]{}), ConfigManager.getInstance().getInstallTime());
      object.put(StringCipher.decode(new byte[]{}, new byte[]{}), ConfigManager.getInstance().getUpdateTime());
      object.put(StringCipher.decode(new byte[]{}, new byte[]{}), RuntimeInfo.current());
      if (!TextUtils.isEmpty(ConfigManager.getInstance().getChannel())) {
        object.put(StringCipher.decode(new byte[]{}, new byte[]{}), ConfigManager.getInstance().getChannel());
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public interface ResultListener {
    void onResult(boolean success);
  }
}
