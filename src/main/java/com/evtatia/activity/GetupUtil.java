/*
 * Static helpers that connect the app's screens to a remote action endpoint, to the "Getup"
 * SharedPreferences file, to a picture folder on external storage, and to the alarm sound,
 * vibration and AlarmManager services. Every network helper follows the same steps. It builds a
 * parameter map keyed by "action" and sends it through HttpManager. It then reports to the
 * caller's Handler: -1 when the request throws, -3 with the server's reason when "error" is 1, -2
 * when parsing the reply throws, and otherwise the caller's successCode with the parsed payload.
 * Some replies are also cached under HOME_DIRECTORY as folder.txt and pic.txt, and the local
 * loaders later merge those caches with the images actually on disk. Alarm and reason slots are
 * numbered keys in preferences, read in order until the first empty name. The media player, toast
 * and vibrator are single static instances shared by all callers.
 */
package com.evtatia.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Pair;
import android.view.View;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.evtatia.bean.PAlerm;
import com.evtatia.bean.PConversation;
import com.evtatia.bean.PFolder;
import com.evtatia.bean.PGroup;
import com.evtatia.bean.PPic;
import com.evtatia.bean.PRingtone;
import com.evtatia.bean.PUser;
import com.evtatia.net.HttpManager;
import com.evtatia.net.RequestListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

public class GetupUtil {
    private static final String SERVER = System.getProperty("getup.server");
    private static final String PIC_WEDSITE = SERVER == null ? "http://www.picserver.example/Getup/" : SERVER + "/Getup/";
    private static final String WEDSITE = SERVER == null ? "http://www.picserver.example:8080/GetupServer/getupAction" : SERVER + "/GetupServer/getupAction";
    /**
     * Root of all local storage here: every local path is built by string concatenation onto this
     * directory, and isInsideHomeDirectory checks canonical paths against it.
     */
    public static final File HOME_DIRECTORY = new File(Environment.getExternalStorageDirectory() + File.separator + "Getup");
    /**
     * Shared by playAlarmRing, duckAlarmRing and StopAlarmRing; null means no player is allocated,
     * so duckAlarmRing does nothing and playAlarmRing creates a new one.
     */
    private static MediaPlayer mediaPlayer = null;
    /**
     * Created once with the context of the first makeToast call and reused afterwards, so a new
     * message replaces the text on screen instead of queuing another toast.
     */
    private static Toast toast = null;
    /**
     * Fetched lazily on the first playVibrator call and kept for the life of the process.
     */
    private static Vibrator vibrator = null;

    /**
     * Posts a check-in for the user and group, stamped with the device's current time in
     * Timestamp.toString form (date, time and fractional seconds). On success the whole parsed
     * reply tree is the payload, so the caller reads any fields it needs.
     */
    public static void checkIn(long userId, int groupId, final Handler handler, final int successCode) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "check_in");
        params.put("user_id", String.valueOf(userId));
        params.put("group_id", String.valueOf(groupId));
        params.put("time", new Timestamp(System.currentTimeMillis()).toString());
        HttpManager.request(WEDSITE, params, "POST", new RequestListener() {

            @Override
            public void onException(Exception e) {
                // Transport failures carry no object, only the -1 code, so handlers cannot tell
                // one network error from another.
                handler.sendMessage(handler.obtainMessage(-1));
            }

            @Override
            public void onComplete(String response) {
                ObjectMapper mapper = new ObjectMapper();
                try {
                    JsonNode jsonNode = mapper.readTree(response);
                    // Jackson's get returns null for a missing field, so a reply without "error"
                    // throws here and is reported as -2 by the catch below.
                    int error = jsonNode.get("error").asInt();
                    // Only the value 1 counts as a server-side failure; 0 or any other number
                    // takes the success branch.
                    if (error == 1) {
                        String reason = jsonNode.get("reason").asText();
                        handler.sendMessage(handler.obtainMessage(-3, reason));
                    } else {
                        handler.sendMessage(handler.obtainMessage(successCode, jsonNode));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendMessage(handler.obtainMessage(-2));
                }
            }
        });
    }

    /**
     * Serializes the conversation with Jackson into bytes, decodes them as UTF-8 and sends the
     * JSON string as the "conversation" parameter. The reply is the full conversation array, not
     * just the new entry.
     */
    public static void createConversation(PConversation pConversation, final Handler handler, final int successCode) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "create_conversation");
        ObjectMapper mapper = new ObjectMapper();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            mapper.writeValue(bos, pConversation);
            String pConversationJson = new String(bos.toByteArray(), "UTF-8");
            bos.close();
            params.put("conversation", pConversationJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpManager.request(WEDSITE, params, "POST", new RequestListener() {

            @Override
            public void onException(Exception e) {
                handler.sendMessage(handler.obtainMessage(-1));
            }

            @Override
            public void onComplete(String response) {
                ObjectMapper mapper = new ObjectMapper();
                try {
                    JsonNode jsonNode = mapper.readTree(response);
                    int error = jsonNode.get("error").asInt();
                    if (error == 1) {
                        String reason = jsonNode.get("reason").asText();
                        handler.sendMessage(handler.obtainMessage(-3, reason));
                    } else {
                        // The sub-node is turned back into a JSON string and bound again, because
                        // readValue here works on text rather than on the tree.
                        String conversationArrayJson = jsonNode.get("conversation_array").toString();
                        PConversation[] tempArray = mapper.readValue(conversationArrayJson, PConversation[].class);
                        handler.sendMessage(handler.obtainMessage(successCode, tempArray));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendMessage(handler.obtainMessage(-2));
                }
            }
        });
    }

    /**
     * Creates a group on the server. On success it stores the returned id under "group_id" in
     * preferences, writes the id into the caller's pGroup, and passes that same object as the
     * payload.
     */
    public static void createGroup(final PGroup pGroup, final Handler handler, final int successCode, final Context context) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "create_group");
        ObjectMapper mapper = new ObjectMapper();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            mapper.writeValue(bos, pGroup);
            String pGroupJson = new String(bos.toByteArray(), "UTF-8");
            bos.close();
            params.put("group", pGroupJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpManager.request(WEDSITE, params, "POST", new RequestListener() {

            @Override
            public void onException(Exception e) {
                handler.sendMessage(handler.obtainMessage(-1));
            }

            @Override
            public void onComplete(String response) {
                ObjectMapper mapper = new ObjectMapper();
                try {
                    JsonNode jsonNode = mapper.readTree(response);
                    int error = jsonNode.get("error").asInt();
                    if (error == 1) {
                        String reason = jsonNode.get("reason").asText();
                        handler.sendMessage(handler.obtainMessage(-3, reason));
                    } else {
                        // The node's toString gives the raw JSON token. A numeric id such as 42
                        // parses, but a quoted "42" keeps its quotes, makes valueOf throw, and
                        // ends as -2.
                        int groupId = Integer.valueOf(jsonNode.get("group_id").toString());
                        SharedPreferences sp = context.getSharedPreferences("Getup", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putInt("group_id", groupId);
                        // commit writes synchronously, so anything the handler does next already
                        // sees the new group id.
                        editor.commit();
                        // Changes the object the caller passed in rather than a copy, so the
                        // caller's reference also gets the server id.
                        pGroup.setId(groupId);
                        handler.sendMessage(handler.obtainMessage(successCode, pGroup));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendMessage(handler.obtainMessage(-2));
                }
            }
        });
    }

    /**
     * Registers the user. On success it stores the given id and name plus the server-assigned
     * group id, so later calls can read all three from preferences.
     */
    public static void createUser(final long userId, final String userName, final Handler handler, final int successCode, final Context context) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "create_user");
        params.put("user_id", String.valueOf(userId));
        params.put("user_name", userName);
        HttpManager.request(WEDSITE, params, "POST", new RequestListener() {

            @Override
            public void onException(Exception e) {
                handler.sendMessage(handler.obtainMessage(-1));
            }

            @Override
            public void onComplete(String response) {
                ObjectMapper mapper = new ObjectMapper();
                try {
                    JsonNode jsonNode = mapper.readTree(response);
                    int error = jsonNode.get("error").asInt();
                    if (error == 1) {
                        String reason = jsonNode.get("reason").asText();
                        handler.sendMessage(handler.obtainMessage(-3, reason));
                    } else {
                        int groupId = Integer.valueOf(jsonNode.get("group_id").toString());
                        SharedPreferences sp = context.getSharedPreferences("Getup", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putLong("user_id", userId);
                        editor.putString("user_name", userName);
                        editor.putInt("group_id", groupId);
                        editor.commit();
                        handler.sendMessage(handler.obtainMessage(successCode));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendMessage(handler.obtainMessage(-2));
                }
            }
        });
    }

    /**
     * Does nothing when external storage is not mounted. Otherwise it fetches the full-size remote
     * image and writes it to folderName/picName.png, toasting at start and on each outcome.
     * picName should be given without an extension, because both the URL builder and save2File
     * append ".png".
     */
    public static void downloadPic(final Context context, final String folderName, final String picName) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.loadImage(folderPic2Uri(folderName, picName, false, false), new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    makeToast(context, "下载中");
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    makeToast(context, "下载失败");
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Saving runs in the loader's completion callback, so a successful download
                    // can still be reported as failed if the file cannot be written.
                    boolean isSucceed = save2File(loadedImage, folderName, picName);
                    if (isSucceed) {
                        makeToast(context, "下载成功");
                    } else {
                        makeToast(context, "下载失败");
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    makeToast(context, "下载失败");
                }
            });
        }
    }

    /**
     * Downloads several pictures one after another, spaced out in time. A background thread posts
     * messages to a Handler made on the calling thread: 1 toasts the start, 2 starts loading one
     * picture, and 3 toasts the end. Pictures that fail to load or save are skipped without
     * notice.
     */
    public static void downloadPicArray(final Context context, final String folderName, final ArrayList<String> downloadArray) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Message 2 carries the picture name in obj; each load is started from this
                    // handler, so the loads start in list order, one per message.
                    if (msg.what == 1) {
                        makeToast(context, "下载中");
                    } else if (msg.what == 2) {
                        final String picName = (String) msg.obj;
                        ImageLoader imageLoader = ImageLoader.getInstance();
                        imageLoader.loadImage(folderPic2Uri(folderName, picName, false, false), new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                save2File(loadedImage, folderName, picName);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {

                            }
                        });
                    } else if (msg.what == 3) {
                        makeToast(context, "下载结束");
                    }
                }
            };
            // The thread waits 10 seconds after each name, so three pictures take about 30 seconds
            // before message 3 is sent. Message 3 does not wait for the loads themselves to
            // finish.
            new Thread() {
                @Override
                public void run() {
                    handler.sendMessage(handler.obtainMessage(1));
                    for (String picName : downloadArray) {
                        handler.sendMessage(handler.obtainMessage(2, picName));
                        try {
                            // An interruption is swallowed and the loop simply moves on to the
                            // next name.
                            sleep(10000);
                        } catch (Exception e) {
                        }
                    }
                    handler.sendMessage(handler.obtainMessage(3));
                }
            }.start();

        }
    }

    /**
     * Multiplies by the display density and adds 0.5 before truncating, which rounds positive
     * results to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
     */
    public static int dp2px(Context context, int dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Drops both channels to 10% of full volume without stopping playback; playAlarmRing sets the
     * volume again on its next start.
     */
    public static void duckAlarmRing() {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(0.1f, 0.1f);
        }
    }

    public static String folderPic2Uri(String folderName, String picName, boolean isLocal, boolean isThumbnail) {
        return isLocal ? ("file://" + HOME_DIRECTORY + File.separator + folderName + File.separator + picName) :
                (isThumbnail ? (PIC_WEDSITE + folderName + "/" + picName + "_small" + ".png") : (PIC_WEDSITE + folderName + "/" + picName + ".png"));
    }

    /**
     * Asks with GET whether the user may check in now, sending the current device time. The
     * payload is a Pair of the "can_check_in" flag and the "state" text.
     */
    public static void getCheckInState(long userId, int groupId, final Handler handler, final int successCode) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "get_check_in_state");
        params.put("user_id", String.valueOf(userId));
        params.put("group_id", String.valueOf(groupId));
        params.put("time", new Timestamp(System.currentTimeMillis()).toString());
        HttpManager.request(WEDSITE, params, "GET", new RequestListener() {

            @Override
            public void onException(Exception e) {
                handler.sendMessage(handler.obtainMessage(-1));
            }

            @Override
            public void onComplete(String response) {
                ObjectMapper mapper = new ObjectMapper();
                try {
                    JsonNode jsonNode = mapper.readTree(response);
                    int error = jsonNode.get("error").asInt();
                    if (error == 1) {
                        String reason = jsonNode.get("reason").asText();
                        handler.sendMessage(handler.obtainMessage(-3, reason));
                    } else {
                        boolean canCheckIn = jsonNode.get("can_check_in").asBoolean();
                        String state = jsonNode.get("state").asText();
                        handler.sendMessage(handler.obtainMessage(successCode, new Pair<Boolean, String>(canCheckIn, state)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendMessage(handler.obtainMessage(-2));
                }
            }
        });
    }

    /**
     * Fetches the group's conversations with GET and passes them to the handler as a PConversation
     * array.
     */
    public static void getConversationArray(int groupId, final Handler handler, final int successCode) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "get_conversation_array");
        params.put("group_id", String.valueOf(groupId));
        HttpManager.request(WEDSITE, params, "GET", new RequestListener() {

            @Override
            public void onException(Exception e) {
                handler.sendMessage(handler.obtainMessage(-1));
            }

            @Override
            public void onComplete(String response) {
                ObjectMapper mapper = new ObjectMapper();
                try {
                    JsonNode jsonNode = mapper.readTree(response);
                    int error = jsonNode.get("error").asInt();
                    if (error == 1) {
                        String reason = jsonNode.get("reason").asText();
                        handler.sendMessage(handler.obtainMessage(-3, reason));
                    } else {
                        String conversationArrayJson = jsonNode.get("conversation_array").toString();
                        PConversation[] tempArray = mapper.readValue(conversationArrayJson, PConversation[].class);
                        handler.sendMessage(handler.obtainMessage(successCode, tempArray));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendMessage(handler.obtainMessage(-2));
                }
            }
        });
    }

    /**
     * The success payload is the "url" text from the reply, passed on unchanged.
     */
    public static void getDelayReasonPic(final Handler handler, final int successCode) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "get_delay_reason_pic");
        HttpManager.request(WEDSITE, params, "GET", new RequestListener() {

            @Override
            public void onException(Exception e) {
                handler.sendMessage(handler.obtainMessage(-1));
            }

            @Override
            public void onComplete(String response) {
                ObjectMapper mapper = new ObjectMapper();
                try {
                    JsonNode jsonNode = mapper.readTree(response);
                    int error = jsonNode.get("error").asInt();
                    if (error == 1) {
                        String reason = jsonNode.get("reason").asText();
                        handler.sendMessage(handler.obtainMessage(-3, reason));
                    } else {
                        String url = jsonNode.get("url").asText();
                        handler.sendMessage(handler.obtainMessage(successCode, url));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendMessage(handler.obtainMessage(-2));
                }
            }
        });

    }

    /**
     * Calendar numbers days from SUNDAY = 1 to SATURDAY = 7, so subtracting 1 gives 0 for Sunday
     * up to 6 for Saturday.
     */
    public static int getDayOfWeek(Calendar calendar) {
        return calendar.get(Calendar.DAY_OF_WEEK) - 1;
    }

    /**
     * Fetches a single group and binds the "group" sub-node to a PGroup for the handler.
     */
    public static void getGroup(int groupId, final Handler handler, final int successCode) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "get_group");
        params.put("group_id", String.valueOf(groupId));
        HttpManager.request(WEDSITE, params, "GET", new RequestListener() {

            @Override
            public void onException(Exception e) {
                handler.sendMessage(handler.obtainMessage(-1));
            }

            @Override
            public void onComplete(String response) {
                ObjectMapper mapper = new ObjectMapper();
                try {
                    JsonNode jsonNode = mapper.readTree(response);
                    int error = jsonNode.get("error").asInt();
                    if (error == 1) {
                        String reason = jsonNode.get("reason").asText();
                        handler.sendMessage(handler.obtainMessage(-3, reason));
                    } else {
                        String groupJson = jsonNode.get("group").toString();
                        PGroup pGroup = mapper.readValue(groupJson, PGroup.class);
                        handler.sendMessage(handler.obtainMessage(successCode, pGroup));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendMessage(handler.obtainMessage(-2));
                }
            }
        });
    }

    /**
     * orderBy, isDesc and isAvailable are sent as text, e.g. "true"/"false". searchValue must not
     * be null; an empty string leaves "search_value" out of the request altogether.
     */
    public static void getGroupArray(String orderBy, boolean isDesc, boolean isAvailable, String searchValue, final Handler handler, final int successCode) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "get_group_array");
        params.put("order_by", orderBy);
        params.put("is_desc", String.valueOf(isDesc));
        params.put("is_available", String.valueOf(isAvailable));
        if (!searchValue.equals(""))
            params.put("search_value", searchValue);
        HttpManager.request(WEDSITE, params, "GET",new RequestListener() {

            @Override
            public void onException(Exception e) {
                handler.sendMessage(handler.obtainMessage(-1));
            }

            @Override
            public void onComplete(String response) {
                ObjectMapper mapper = new ObjectMapper();
                try {
                    JsonNode jsonNode = mapper.readTree(response);
                    int error = jsonNode.get("error").asInt();
                    if (error == 1) {
                        String reason = jsonNode.get("reason").asText();
                        handler.sendMessage(handler.obtainMessage(-3, reason));
                    } else {
                        String groupArrayJson = jsonNode.get("group_array").toString();
                        PGroup[] tempArray = mapper.readValue(groupArrayJson, PGroup[].class);
                        handler.sendMessage(handler.obtainMessage(successCode, tempArray));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendMessage(handler.obtainMessage(-2));
                }
            }
        });
    }

    /**
     * Fetches the folder list and caches the raw "folder_array" JSON as HOME_DIRECTORY/folder.txt
     * before binding it, so loadFolderArray can later attach server metadata to local folders.
     */
    public static void getFolderArray(final Handler handler, final int successCode) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "get_folder_array");
        HttpManager.request(WEDSITE, params, "GET", new RequestListener() {

            @Override
            public void onException(Exception e) {
                handler.sendMessage(handler.obtainMessage(-1));
            }

            @Override
            public void onComplete(String response) {
                ObjectMapper mapper = new ObjectMapper();
                try {
                    JsonNode jsonNode = mapper.readTree(response);
                    int error = jsonNode.get("error").asInt();
                    if (error == 1) {
                        String reason = jsonNode.get("reason").asText();
                        handler.sendMessage(handler.obtainMessage(-3, reason));
                    } else {
                        String folderArrayJson = jsonNode.get("folder_array").toString();
                        // The cache is written before binding, so it is updated even if binding
                        // then fails and the handler gets -2.
                        save2File(folderArrayJson, "folder.txt");
                        PFolder[] tempArray = mapper.readValue(folderArrayJson, PFolder[].class);
                        handler.sendMessage(handler.obtainMessage(successCode, tempArray));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendMessage(handler.obtainMessage(-2));
                }
            }
        });
    }

    /**
     * Scans alarm slots 0 to 5 in order, stops at the first empty slot, and uses the first
     * non-empty morning time it finds. If none is found, "morning_time" is left out of the
     * request. The reply tree is passed to the handler unchanged.
     */
    public static void getMorningTimePic(final Context context, final Handler handler, final int successCode) {
        String morningTime = "";
        for (int i = 0; i < 6; i++) {
            PAlerm alerm = loadAlerm(context, i);
            if (alerm == null) {
                break;
            } else if (!alerm.getMorningTime().equals("")) {
                morningTime = alerm.getMorningTime();
                break;
            }
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "get_morning_time_pic");
        if (!morningTime.equals("")) {
            params.put("morning_time", morningTime);
        }
        HttpManager.request(WEDSITE, params, "GET", new RequestListener() {

            @Override
            public void onException(Exception e) {
                handler.sendMessage(handler.obtainMessage(-1));
            }

            @Override
            public void onComplete(String response) {
                ObjectMapper mapper = new ObjectMapper();
                try {
                    JsonNode jsonNode = mapper.readTree(response);
                    int error = jsonNode.get("error").asInt();
                    if (error == 1) {
                        String reason = jsonNode.get("reason").asText();
                        handler.sendMessage(handler.obtainMessage(-3, reason));
                    } else {
                        handler.sendMessage(handler.obtainMessage(successCode, jsonNode));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendMessage(handler.obtainMessage(-2));
                }
            }
        });
    }

    /**
     * Does the same as getMorningTimePic but with night times. The slot scan runs on the calling
     * thread, and only the request itself goes through HttpManager.
     */
    public static void getNightTimePic(final Context context, final Handler handler, final int successCode) {
        String nightTime = "";
        for (int i = 0; i < 6; i++) {
            PAlerm alerm = loadAlerm(context, i);
            if (alerm == null) {
                break;
            } else if (!alerm.getNightTime().equals("")) {
                nightTime = alerm.getNightTime();
                break;
            }
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "get_night_time_pic");
        if (!nightTime.equals("")) {
            params.put("night_time", nightTime);
        }
        HttpManager.request(WEDSITE, params, "GET", new RequestListener() {

            @Override
            public void onException(Exception e) {
                handler.sendMessage(handler.obtainMessage(-1));
            }

            @Override
            public void onComplete(String response) {
                ObjectMapper mapper = new ObjectMapper();
                try {
                    JsonNode jsonNode = mapper.readTree(response);
                    int error = jsonNode.get("error").asInt();
                    if (error == 1) {
                        String reason = jsonNode.get("reason").asText();
                        handler.sendMessage(handler.obtainMessage(-3, reason));
                    } else {
                        handler.sendMessage(handler.obtainMessage(successCode, jsonNode));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendMessage(handler.obtainMessage(-2));
                }
            }
        });
    }

    /**
     * Fetches the pictures of one folder and caches the "pic_array" JSON in that folder's pic.txt.
     * loadPicContent and loadPicName2content later read captions from this cache without going to
     * the network.
     */
    public static void getPicArray(int folderId, final String folderName, final Handler handler, final int successCode) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "get_pic_array");
        params.put("folder_id", String.valueOf(folderId));
        HttpManager.request(WEDSITE, params, "GET", new RequestListener() {

            @Override
            public void onException(Exception e) {
                handler.sendMessage(handler.obtainMessage(-1));
            }

            @Override
            public void onComplete(String response) {
                ObjectMapper mapper = new ObjectMapper();
                try {
                    JsonNode jsonNode = mapper.readTree(response);
                    int error = jsonNode.get("error").asInt();
                    if (error == 1) {
                        String reason = jsonNode.get("reason").asText();
                        handler.sendMessage(handler.obtainMessage(-3, reason));
                    } else {
                        String picArrayJson = jsonNode.get("pic_array").toString();
                        save2File(picArrayJson, folderName, "pic.txt");
                        PPic[] tempArray = mapper.readValue(picArrayJson, PPic[].class);
                        handler.sendMessage(handler.obtainMessage(successCode, tempArray));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendMessage(handler.obtainMessage(-2));
                }
            }
        });
    }

    /**
     * Fetches the members of a group and binds them to a PUser array for the handler.
     */
    public static void getUserArray(int groupId, final Handler handler, final int successCode) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "get_user_array");
        params.put("group_id", String.valueOf(groupId));
        HttpManager.request(WEDSITE, params, "GET", new RequestListener() {

            @Override
            public void onException(Exception e) {
                handler.sendMessage(handler.obtainMessage(-1));
            }

            @Override
            public void onComplete(String response) {
                ObjectMapper mapper = new ObjectMapper();
                try {
                    JsonNode jsonNode = mapper.readTree(response);
                    int error = jsonNode.get("error").asInt();
                    if (error == 1) {
                        String reason = jsonNode.get("reason").asText();
                        handler.sendMessage(handler.obtainMessage(-3, reason));
                    } else {
                        String userArrayJson = jsonNode.get("user_array").toString();
                        PUser[] tempArray = mapper.readValue(userArrayJson, PUser[].class);
                        handler.sendMessage(handler.obtainMessage(successCode, tempArray));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendMessage(handler.obtainMessage(-2));
                }
            }
        });
    }

    /**
     * Zero-pads each part to two digits: (7, 5) gives "07:05" and (12, 30) gives "12:30". Values
     * are not range-checked, so (7, 123) gives "07:123".
     */
    public static String hourMinute2text(int hour, int minute) {
        String text = "";
        if (hour < 10) {
            text = text + "0" + hour + ":";
        } else {
            text = text + hour + ":";
        }
        if (minute < 10) {
            text = text + "0" + minute;
        } else {
            text = text + minute;
        }
        return text;
    }

    /**
     * Appends ".png" to picName, unlike loadPic and removePic, which expect the extension already
     * in the name. Returns false when storage is not mounted.
     */
    public static boolean isFileExist(String folderName, String picName) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = new File(HOME_DIRECTORY + File.separator + folderName + File.separator + picName + ".png");
            if (file.exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares year, month and day through the older Date field accessors, so both values are read
     * in the device's default time zone. A null timestamp gives false.
     */
    public static boolean isToday(Timestamp timestamp) {
        boolean result = false;
        if (timestamp != null) {
            Timestamp now = new Timestamp(System.currentTimeMillis());
            if (timestamp.getYear() == now.getYear() && timestamp.getMonth() == now.getMonth() && timestamp.getDate() == now.getDate()) {
                result = true;
            }
        }
        return result;
    }

    /**
     * On success stores the joined group id in preferences and sends it back as the payload, boxed
     * as an Integer.
     */
    public static void joinGroup(long userId, final int groupId, final Handler handler, final int successCode, final Context context) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "join_group");
        params.put("user_id", String.valueOf(userId));
        params.put("group_id", String.valueOf(groupId));
        HttpManager.request(WEDSITE, params, "POST", new RequestListener() {

            @Override
            public void onException(Exception e) {
                handler.sendMessage(handler.obtainMessage(-1));
            }

            @Override
            public void onComplete(String response) {
                ObjectMapper mapper = new ObjectMapper();
                try {
                    JsonNode jsonNode = mapper.readTree(response);
                    int error = jsonNode.get("error").asInt();
                    if (error == 1) {
                        String reason = jsonNode.get("reason").asText();
                        handler.sendMessage(handler.obtainMessage(-3, reason));
                    } else {
                        SharedPreferences sp = context.getSharedPreferences("Getup", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putInt("group_id", groupId);
                        editor.commit();
                        handler.sendMessage(handler.obtainMessage(successCode, groupId));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendMessage(handler.obtainMessage(-2));
                }
            }
        });
    }

    /**
     * Only the user id is sent. On success the stored "group_id" is reset to 0 and the handler
     * gets successCode with no object.
     */
    public static void leaveGroup(long userId, final Handler handler, final int successCode, final Context context) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "leave_group");
        params.put("user_id", String.valueOf(userId));
        HttpManager.request(WEDSITE, params, "POST", new RequestListener() {

            @Override
            public void onException(Exception e) {
                handler.sendMessage(handler.obtainMessage(-1));
            }

            @Override
            public void onComplete(String response) {
                ObjectMapper mapper = new ObjectMapper();
                try {
                    JsonNode jsonNode = mapper.readTree(response);
                    int error = jsonNode.get("error").asInt();
                    if (error == 1) {
                        String reason = jsonNode.get("reason").asText();
                        handler.sendMessage(handler.obtainMessage(-3, reason));
                    } else {
                        SharedPreferences sp = context.getSharedPreferences("Getup", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putInt("group_id", 0);
                        editor.commit();
                        handler.sendMessage(handler.obtainMessage(successCode));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendMessage(handler.obtainMessage(-2));
                }
            }
        });
    }

    /**
     * Rebuilds one alarm slot from keys that end in the slot index. An empty or missing name marks
     * the slot as unused and gives null. Unset fields fall back to fixed defaults: both alarms
     * enabled, all seven days on, the system alarm ringtone, vibration and airplane mode off, and
     * delay 10, duration 5, volume 50.
     */
    public static PAlerm loadAlerm(Context context, int alermIndex) {
        SharedPreferences sp = context.getSharedPreferences("Getup", Context.MODE_PRIVATE);
        boolean[] alermDay = new boolean[7];
        String alermName = sp.getString("alerm_name" + alermIndex, "");
        if (!alermName.equals("")) {
            String alermMorningTime = sp.getString("alerm_morning_time" + alermIndex, "");
            boolean alermMorningState = sp.getBoolean("alerm_morning_state" + alermIndex, true);
            String alermNightTime = sp.getString("alerm_night_time" + alermIndex, "");
            boolean alermNightState = sp.getBoolean("alerm_night_state" + alermIndex, true);
            for (int j = 0; j < 7; j++) {
                // Day keys have no separator between the index and "day_", e.g. slot 2, day 3 is
                // "alerm_2day_3"; saveAlerm must build the same form.
                alermDay[j] = sp.getBoolean("alerm_" + alermIndex + "day_" + j, true);
            }

            String alermFolderName = sp.getString("alerm_folder_name" + alermIndex, "");
            String alermFolderDisplayName = sp.getString("alerm_folder_display_name" + alermIndex, "");

            // When no ringtone URI is stored, the system default alarm sound is looked up on every
            // load, so it follows later changes to the system setting.
            PRingtone alermRingtone = new PRingtone(
                    sp.getString("alerm_ringtone_name" + alermIndex, "默认"),
                    sp.getString("alerm_ringtone_uri" + alermIndex, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString())
            );

            boolean alermVibrateState = sp.getBoolean("alerm_vibrate_state" + alermIndex, false);
            int alermDelay = sp.getInt("alerm_delay" + alermIndex, 10);
            int alermDuration = sp.getInt("alerm_duration" + alermIndex, 5);
            int alermVolume = sp.getInt("alerm_volume" + alermIndex, 50);
            boolean alermAirplaneState = sp.getBoolean("alerm_airplane_state" + alermIndex, false);
            return new PAlerm(alermName, alermMorningTime, alermMorningState, alermNightTime, alermNightState, alermDay, alermFolderName, alermFolderDisplayName, alermRingtone, alermVibrateState, alermDelay, alermDuration, alermVolume, alermAirplaneState);
        } else {
            return null;
        }
    }

    /**
     * Clears the caller's list and refills it in slot order. It stops at the first empty slot, so
     * slots after a gap are never loaded; removeAlerm shifts slots down to avoid gaps.
     */
    public static void loadAlermArray(Context context, ArrayList<PAlerm> alermArray) {
        alermArray.clear();
        for (int i = 0; i < 6; i++) {
            PAlerm alerm = loadAlerm(context, i);
            if (alerm == null) {
                break;
            } else {
                alermArray.add(alerm);
            }
        }
    }

    /**
     * Returns the names, in the given order, that have no local folderName/name.png yet. Names are
     * expected without an extension, because isFileExist appends ".png".
     */
    public static ArrayList<String> loadDownloadArray(String folderName, ArrayList<String> picNameArray) {
        ArrayList<String> downloadArray = new ArrayList<String>();
        for (String picName : picNameArray) {
            if (!isFileExist(folderName, picName)) {
                downloadArray.add(picName);
            }
        }
        return downloadArray;
    }

    /**
     * Joins the path without adding an extension, so picName must be the full file name.
     */
    public static String loadFilePath(String folderName, String picName) {
        return HOME_DIRECTORY + File.separator + folderName + File.separator + picName;
    }

    /**
     * Clears the list, then adds one entry for each subfolder of HOME_DIRECTORY that holds at
     * least one decodable image. Server metadata from folder.txt is used where the folder name
     * matches, otherwise a placeholder PFolder with id 0 and the folder name as both names. The
     * cover becomes the cached cover plus ".png" if that file decodes, or else the first decodable
     * image. The list is then sorted by PFolder's own ordering.
     */
    public static void loadFolderArray(ArrayList<PFolder> localArray) {
        localArray.clear();
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File textFile = new File(HOME_DIRECTORY + File.separator + "folder.txt");
            HashMap<String, PFolder> name2pFolder = new HashMap<String, PFolder>();
            if (textFile.exists() && textFile.isFile()) {
                ObjectMapper mapper = new ObjectMapper();
                try {
                    PFolder[] tempArray = mapper.readValue(textFile, PFolder[].class);
                    for (PFolder pFolder : tempArray) {
                        name2pFolder.put(pFolder.getName(), pFolder);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            if (HOME_DIRECTORY.exists() && HOME_DIRECTORY.isDirectory()) {
                for (File folder : HOME_DIRECTORY.listFiles()) {
                    if (folder.isDirectory()) {
                        boolean hasPic = false;
                        for (File file : folder.listFiles()) {
                            if (verifyBitmap(file)) {
                                hasPic = true;
                                break;
                            }
                        }
                        // A folder with no decodable image is skipped even when folder.txt lists
                        // it, so the result shows only what can be viewed offline.
                        if (hasPic) {
                            String name = folder.getName();
                            PFolder pFolder = name2pFolder.get(name);
                            if (pFolder == null) {
                                pFolder = new PFolder(0, name, name, "");
                            }
                            File file = new File(HOME_DIRECTORY + File.separator + pFolder.getName() + File.separator + pFolder.getCover() + ".png");
                            if (verifyBitmap(file)) {
                                // The cover is replaced by the file name including ".png", so
                                // cover values taken from this list are full file names.
                                pFolder.setCover(file.getName());
                            } else {
                                pFolder.setCover(loadFolderCover(pFolder.getName()));
                            }
                            localArray.add(pFolder);
                        }
                    }
                }
                Collections.sort(localArray);
            }
        }
    }

    /**
     * Returns the first decodable image in the order listFiles gives, which is not defined, so the
     * chosen cover can differ between devices. Returns "" when nothing is found.
     */
    public static String loadFolderCover(String folderName) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File folder = new File(HOME_DIRECTORY + File.separator + folderName);
            if (folder.exists() && folder.isDirectory()) {
                for (File file : folder.listFiles()) {
                    if (verifyBitmap(file)) {
                        return file.getName();
                    }
                }
            }
        }
        return "";
    }

    /**
     * Decodes the whole image at full size. The file is first checked with verifyBitmap, and the
     * result is null when storage is not mounted or the file is not an image.
     */
    public static Bitmap loadPic(String folderName, String picName) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = new File(HOME_DIRECTORY + File.separator + folderName + File.separator + picName);
            if (verifyBitmap(file)) {
                return BitmapFactory.decodeFile(file.getAbsolutePath());
            }
        }
        return null;
    }

    /**
     * Looks up a caption in the folder's pic.txt, matching picName either bare or with ".png"
     * added, so callers may pass either form. Returns "" when the cache is missing, unreadable or
     * has no match.
     */
    public static String loadPicContent(String folderName, String picName) {
        String content = "";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File textFile = new File(HOME_DIRECTORY + File.separator + folderName + File.separator + "pic.txt");
            if (textFile.exists() && textFile.isFile()) {
                ObjectMapper mapper = new ObjectMapper();
                try {
                    PPic[] tempArray = mapper.readValue(textFile, PPic[].class);
                    for (PPic pPic : tempArray) {
                        if (picName.equals(pPic.getName()) || picName.equals(pPic.getName() + ".png")) {
                            content = pPic.getContent();
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return content;
    }

    /**
     * Keys are the names as they appear in pic.txt, so they are usually without an extension; when
     * a name appears twice the later entry wins. A missing cache gives an empty map.
     */
    public static HashMap<String, String> loadPicName2content(String folderName) {
        HashMap<String, String> picName2content = new HashMap<String, String>();
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File textFile = new File(HOME_DIRECTORY + File.separator + folderName + File.separator + "pic.txt");
            if (textFile.exists() && textFile.isFile()) {
                ObjectMapper mapper = new ObjectMapper();
                try {
                    PPic[] tempArray = mapper.readValue(textFile, PPic[].class);
                    for (PPic pPic : tempArray) {
                        picName2content.put(pPic.getName(), pPic.getContent());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return picName2content;
    }

    /**
     * Clears the list and adds the file names, with extensions, of decodable images in the folder.
     * Names containing "-" are left out, and loadRandomPic uses the same rule.
     */
    public static void loadPicNameArray(String folderName, ArrayList<String> picNameArray) {
        picNameArray.clear();
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File folder = new File(HOME_DIRECTORY + File.separator + folderName);
            if (folder.exists() && folder.isDirectory()) {
                for (File file : folder.listFiles()) {
                    if (verifyBitmap(file)) {
                        String picName = file.getName();
                        if (!picName.contains("-")) {
                            picNameArray.add(picName);
                        }
                    }
                }
            }
        }
    }

    /**
     * Picks uniformly from the folder's decodable images whose names contain no "-". Returns null
     * when storage is not mounted, folderName is empty, the folder is missing, or no image
     * qualifies.
     */
    public static String loadRandomPic(String folderName) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && !folderName.equals("")) {
            File folder = new File(HOME_DIRECTORY + File.separator + folderName);
            if (folder.exists() && folder.isDirectory()) {
                ArrayList<String> picNameArray = new ArrayList<String>();
                for (File file : folder.listFiles()) {
                    if (verifyBitmap(file)) {
                        String picName = file.getName();
                        if (!picName.contains("-")) {
                            picNameArray.add(picName);
                        }
                    }
                }
                if (!picNameArray.isEmpty()) {
                    Random random = new Random();
                    return picNameArray.get(random.nextInt(picNameArray.size()));
                }
            }
        }
        return null;
    }

    /**
     * Reads up to 10 reason slots, stopping at the first empty name. When slot 0 is empty, six
     * default reasons with count 0 are written to preferences and returned, so the list is never
     * empty afterwards.
     */
    public static ArrayList<Pair<String, Integer>> loadReasonArray(Context context) {
        SharedPreferences sp = context.getSharedPreferences("Getup", Context.MODE_PRIVATE);
        ArrayList<Pair<String, Integer>> reasonArray = new ArrayList<Pair<String, Integer>>();
        for (int i = 0; i < 10; i++) {
            String reasonName = sp.getString("reason_name" + i, "");
            if (reasonName.equals("")) {
                break;
            } else {
                int reasonCount = sp.getInt("reason_count" + i, 0);
                reasonArray.add(new Pair<String, Integer>(reasonName, reasonCount));
            }
        }
        if (reasonArray.size() == 0) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("reason_name0", "聚会");
            editor.putInt("reason_count0", 0);
            editor.putString("reason_name1", "充电");
            editor.putInt("reason_count1", 0);
            editor.putString("reason_name2", "影视");
            editor.putInt("reason_count2", 0);
            editor.putString("reason_name3", "游戏");
            editor.putInt("reason_count3", 0);
            editor.putString("reason_name4", "加班");
            editor.putInt("reason_count4", 0);
            editor.putString("reason_name5", "其他");
            editor.putInt("reason_count5", 0);
            editor.commit();

            reasonArray.add(new Pair<String, Integer>("聚会", 0));
            reasonArray.add(new Pair<String, Integer>("充电", 0));
            reasonArray.add(new Pair<String, Integer>("影视", 0));
            reasonArray.add(new Pair<String, Integer>("游戏", 0));
            reasonArray.add(new Pair<String, Integer>("加班", 0));
            reasonArray.add(new Pair<String, Integer>("其他", 0));
        }
        return reasonArray;
    }

    /**
     * The context is used only on the first call; later calls reuse that toast and just replace
     * its text before showing it again.
     */
    public static void makeToast(Context context, String text) {
        if (toast == null) {
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
        }
        toast.show();
    }

    /**
     * Reuses the shared player after reset, or creates one. Volume is on a 0–100 scale and is
     * mapped to 0.0–1.0, so 50 gives 0.5 on both channels. prepare blocks until the source is
     * ready, and looping keeps the sound going until StopAlarmRing.
     */
    public static void playAlarmRing(Context context, String uri, int volume) {
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            } else {
                mediaPlayer.reset();
            }
            mediaPlayer.setDataSource(context, Uri.parse(uri));
            mediaPlayer.setVolume(volume * 0.01f, volume * 0.01f);
            mediaPlayer.setLooping(true);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IllegalStateException e) {
            makeToast(context, "播放失败");
            e.printStackTrace();
        } catch (IOException e) {
            makeToast(context, "播放失败");
            e.printStackTrace();
        }
    }

    public static void playVibrator(Context context) {
        if (vibrator == null) {
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }
        // Pattern {0, 50} means no delay and a 50 ms pulse; repeat index -1 plays the pattern
        // once.
        vibrator.vibrate(new long[]{0, 50}, -1);
    }

    /**
     * Divides by density and rounds in the same way as dp2px: 15 px at density 1.5 gives 10 + 0.5,
     * which truncates to 10 dp.
     */
    public static int px2dp(Context context, int pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Closes the gap left by a removed slot by copying each later slot down one place, then
     * blanking the slot after the last copied one. With slots 0–3 in use, removing 1 copies 2→1
     * and 3→2, finds 4 empty and blanks 3. Each copy goes through saveAlerm, so alarms are
     * rescheduled and reported as the slots move.
     */
    public static void removeAlerm(Context context, int alermIndex) {
        for (int i = alermIndex + 1; i < 7; i++) {
            PAlerm alerm = loadAlerm(context, i);
            if (alerm == null) {
                saveAlerm(context, i - 1, null);
                break;
            } else {
                saveAlerm(context, i - 1, alerm);
            }
        }
    }

    /**
     * picName must include its extension. A path whose canonical form leaves HOME_DIRECTORY, such
     * as one containing "..", is not deleted, and the delete result is not checked.
     */
    public static void removePic(String folderName, String picName) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = new File(HOME_DIRECTORY + File.separator + folderName + File.separator + picName);
            if (isInsideHomeDirectory(file) && file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Sends only the morning and night times that are set. The listener is empty, so the call is
     * fire-and-forget and any reply or error is dropped.
     */
    public static void reportAlerm(PAlerm alerm) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "report_alerm");
        if (!alerm.getMorningTime().equals("")) {
            params.put("morning_time", alerm.getMorningTime());
        }
        if (!alerm.getNightTime().equals("")) {
            params.put("night_time", alerm.getNightTime());
        }
        HttpManager.request(WEDSITE, params, "POST", new RequestListener() {

            @Override
            public void onException(Exception e) {
            }

            @Override
            public void onComplete(String response) {
            }
        });
    }

    /**
     * Fire-and-forget like reportAlerm: the reason name is posted, and neither success nor failure
     * is passed on.
     */
    public static void reportDelayReason(String delayReasonName) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "report_delay_reason");
        params.put("delay_reason_name", delayReasonName);
        HttpManager.request(WEDSITE, params, "POST", new RequestListener() {

            @Override
            public void onException(Exception e) {
            }

            @Override
            public void onComplete(String response) {
            }
        });
    }

    /**
     * Creates HOME_DIRECTORY if needed and overwrites the named file with the UTF-8 bytes of text.
     * The finally block closes the stream even if the write throws, and every exception is only
     * printed.
     */
    private static void save2File(String text, String name) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                if (!HOME_DIRECTORY.exists()) {
                    HOME_DIRECTORY.mkdirs();
                }
                File file = new File(HOME_DIRECTORY + File.separator + name);
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    fos.write(text.getBytes("UTF-8"));
                } finally {
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the folder and file paths and returns without writing if either would resolve outside
     * HOME_DIRECTORY. Otherwise it creates the folder and overwrites the file as UTF-8.
     */
    private static void save2File(String text, String folderName, String name) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                if (!HOME_DIRECTORY.exists()) {
                    HOME_DIRECTORY.mkdirs();
                }
                File folder = new File(HOME_DIRECTORY + File.separator + folderName);
                File file = new File(folder + File.separator + name);
                if (!isInsideHomeDirectory(folder) || !isInsideHomeDirectory(file)) {
                    return;
                }
                if (!folder.exists()) {
                    folder.mkdirs();
                }

                FileOutputStream fos = new FileOutputStream(file);
                try {
                    fos.write(text.getBytes("UTF-8"));
                } finally {
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the bitmap as folderName/picName.png and returns true once compress has run without
     * an exception. PNG is lossless, so the quality value 100 has no effect on the output. false
     * means storage is not mounted, the path left HOME_DIRECTORY, or the stream could not be
     * opened.
     */
    private static boolean save2File(Bitmap bitmap, String folderName, String picName) {
        boolean isSucceed = false;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                if (!HOME_DIRECTORY.exists()) {
                    HOME_DIRECTORY.mkdirs();
                }
                File folder = new File(HOME_DIRECTORY + File.separator + folderName);
                File file = new File(folder + File.separator + picName + ".png");
                if (!isInsideHomeDirectory(folder) || !isInsideHomeDirectory(file)) {
                    return false;
                }
                if (!folder.exists()) {
                    folder.mkdirs();
                }

                FileOutputStream fileOut = null;
                try {
                    fileOut = new FileOutputStream(file.getPath());
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOut);
                    isSucceed = true;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        fileOut.flush();
                        fileOut.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isSucceed;
    }

    /**
     * Writes the slot under the same keys that loadAlerm reads. For null only the name is blanked,
     * which is enough for loadAlerm to treat the slot as empty, while the other keys stay behind.
     * The commit comes before setAlerm, so the schedule matches what is stored, and only a
     * non-null alarm is reported to the server.
     */
    public static void saveAlerm(Context context, int alermIndex, PAlerm alerm) {
        SharedPreferences sp = context.getSharedPreferences("Getup", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if (alerm != null) {
            editor.putString("alerm_name" + alermIndex, alerm.getName());
            editor.putString("alerm_morning_time" + alermIndex, alerm.getMorningTime());
            editor.putBoolean("alerm_morning_state" + alermIndex, alerm.getMorningState());
            editor.putString("alerm_night_time" + alermIndex, alerm.getNightTime());
            editor.putBoolean("alerm_night_state" + alermIndex, alerm.getNightState());
            for (int j = 0; j < 7; j++) {
                editor.putBoolean("alerm_" + alermIndex + "day_" + j, alerm.getDay(j));
            }

            editor.putString("alerm_folder_name" + alermIndex, alerm.getFolderName());
            editor.putString("alerm_folder_display_name" + alermIndex, alerm.getFolderDisplayName());

            editor.putString("alerm_ringtone_name" + alermIndex, alerm.getRingtone().getName());
            editor.putString("alerm_ringtone_uri" + alermIndex, alerm.getRingtone().getUri());
            editor.putBoolean("alerm_vibrate_state" + alermIndex, alerm.getVibrateState());
            editor.putInt("alerm_delay" + alermIndex, alerm.getDelay());
            editor.putInt("alerm_duration" + alermIndex, alerm.getDuration());
            editor.putInt("alerm_volume" + alermIndex, alerm.getVolume());
            editor.putBoolean("alerm_airplane_state" + alermIndex, alerm.getAirplaneState());
        } else {
            editor.putString("alerm_name" + alermIndex, "");
        }
        editor.commit();
        setAlerm(context, alermIndex, alerm);
        if (alerm != null) {
            reportAlerm(alerm);
        }
    }

    /**
     * Removes entries with negative counts from the caller's own list, then writes the rest to
     * consecutive slots and blanks the names of slots up to 10 so loadReasonArray stops in the
     * right place. Entries beyond the tenth are written but never read back.
     */
    public static void saveReasonArray(Context context, ArrayList<Pair<String, Integer>> reasonArray) {
        for (Iterator<Pair<String, Integer>> iterator = reasonArray.iterator(); iterator.hasNext(); ) {
            Pair<String, Integer> pair = iterator.next();
            if (pair.second < 0) {
                iterator.remove();
            }
        }

        SharedPreferences sp = context.getSharedPreferences("Getup", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        for (int i = 0; i < reasonArray.size(); i++) {
            Pair<String, Integer> pair = reasonArray.get(i);
            editor.putString("reason_name" + i, pair.first);
            editor.putInt("reason_count" + i, pair.second);
        }
        for (int i = reasonArray.size(); i < 10; i++) {
            editor.putString("reason_name" + i, "");
        }
        editor.commit();
    }

    /**
     * Writes the airplane-mode system setting, then broadcasts the change with the new state as an
     * extra. A toast is shown only when the mode is turned on.
     */
    public static void setAirplane(Context context, boolean state) {
        Settings.System.putInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, state ? 1 : 0);
        Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        intent.putExtra("state", state);
        context.sendBroadcast(intent);
        if (state) {
            makeToast(context, "根据设定，手机将自动进入飞行模式");
        }
    }

    /**
     * Each slot owns two broadcast PendingIntents, request code 2i for type 1 (morning) and 2i+1
     * for type 2 (night), so slot 3 uses 6 and 7. Both are always cancelled first, so a cleared or
     * disabled time stops firing. An enabled time is scheduled at HH:MM:00 today, or tomorrow if
     * that has passed, and repeats daily. For example, 07:30 set at 08:00 first fires the next
     * morning. The day-of-week flags are not read here.
     */
    public static void setAlerm(Context context, int alermIndex, PAlerm alerm) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlermReceiver.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", 1);
        bundle.putInt("alerm_index", alermIndex);
        intent.putExtras(bundle);
        // Flags 0 reuse any matching PendingIntent. It is found by request code plus the intent's
        // target, and extras are ignored, so cancel reaches the alarm set by an earlier call.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alermIndex * 2, intent, 0);
        am.cancel(pendingIntent);
        if (alerm != null && !alerm.getMorningTime().equals("") && alerm.getMorningState()) {
            Time time = text2time(alerm.getMorningTime());
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, time.getHours());
            calendar.set(Calendar.MINUTE, time.getMinutes());
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
            am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
        }

        // The same Bundle is changed to type 2 and copied into a fresh Intent, so the night
        // broadcast carries type 2 while the morning intent keeps type 1; the separate request
        // code keeps the two apart.
        bundle.putInt("type", 2);
        intent = new Intent(intent).putExtras(bundle);
        pendingIntent = PendingIntent.getBroadcast(context, alermIndex * 2 + 1, intent, 0);
        am.cancel(pendingIntent);
        if (alerm != null && !alerm.getNightTime().equals("") && alerm.getNightState()) {
            Time time = text2time(alerm.getNightTime());
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, time.getHours());
            calendar.set(Calendar.MINUTE, time.getMinutes());
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
            am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
        }
    }

    /**
     * reset and release free the native player, and setting it to null makes the next
     * playAlarmRing build a new one; calling this with nothing playing does nothing.
     */
    public static void StopAlarmRing() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Parses "H:MM" into a java.sql.Time with seconds set to 0, ignoring any parts after the
     * second. An empty string gives null, and text that is not numeric, or has no colon, throws.
     */
    public static Time text2time(String text) {
        Time time = null;
        if (!text.equals("")) {
            String[] textSplit = text.split(":");
            time = new Time(Integer.valueOf(textSplit[0]), Integer.valueOf(textSplit[1]), 0);
        }
        return time;
    }

    /**
     * Builds a remote image URL by placing the user id between fixed path segments; nothing is
     * fetched here.
     */
    public static String userId2Uri(long userId) {
        return "http://tp1.sinaimg.cn/" + userId + "/180/0/1";
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the prefix test. Appending the
     * separator makes a sibling such as "Getup2" fail the test, and HOME_DIRECTORY itself fails
     * too. An IOException while resolving counts as outside.
     */
    private static boolean isInsideHomeDirectory(File file) {
        try {
            String base = HOME_DIRECTORY.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reports whether the file decodes as an image by reading only its header: inJustDecodeBounds
     * fills outWidth and outHeight without allocating pixels, and both must be positive. A
     * directory or an unreadable file makes the stream open fail, which gives false.
     */
    private static boolean verifyBitmap(File file) {
        boolean result;
        if (file.exists() || file.isFile()) {
            InputStream input = null;
            try {
                input = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if (input == null) {
                result = false;
            } else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                if (!(input instanceof BufferedInputStream)) {
                    input = new BufferedInputStream(input);
                }
                BitmapFactory.decodeStream(input, null, options);
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                result = options.outHeight > 0 && options.outWidth > 0;
            }
        } else {
            result = false;
        }
        return result;
    }

}
