/*
 * Uploads one save archive and reports progress through the callback. run() rejects a source file
 * larger than 10 MiB, zips it into archive.zip in the external cache directory, and hashes the zip
 * with MD5. It then builds an ArchiveUploadRequest and executes it synchronously on the shared
 * HTTP client, parsing a success body as JSON into ApiResponse<Void>. onStart comes first, and
 * every early exit reports a failure or error before calling onFinish.
 */
package unnamed;

import com.base.commonlib.logger.Logger;
import com.eltator.gamesdk.utils.ContextHolder;
import com.bilibili.game.sdk.gscloudstorage.model.request.ArchiveUploadRequest;
import com.http.lib.exception.HttpException;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 存档上传任务
 */
public class ArchiveUploadTask implements Runnable {

    public String filePath;//文件路径
    public String appId;
    public String accessToken;
    public String sessionId;
    public String channel;
    public Map<String,String> extraParams;
    public String remark;
    public long timestamp;
    public String description;
    public RequestCallback<ApiResponse<Void>> callback;

    /**
     * Every instance writes to this same archive.zip path, resolved once from ContextHolder's
     * context when the task is constructed; that name is also sent with the request.
     */
    public final File archiveFile = new File(ContextHolder.getContext().getExternalCacheDir(), "archive.zip");

    public ArchiveUploadTask(String appId, String accessToken, String sessionId, String channel, Map<String, String> extraParams, String remark, long timestamp, String description, String filePath, RequestCallback<ApiResponse<Void>> callback) {
        this.appId = appId;
        this.accessToken = accessToken;
        this.sessionId = sessionId;
        this.channel = channel;
        this.extraParams = extraParams;
        this.remark = remark;
        this.timestamp = timestamp;
        this.description = description;
        this.filePath = filePath;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            callback.onStart();
            File fileOri = new File(filePath);
            File fileZip = archiveFile;
            try {
                // The limit is 10 * 1024 * 1024 = 10,485,760 bytes, checked on the original file
                // before zipping. A larger file ends with onFailure and a fixed code, and nothing
                // is written.
                if (FileUtils.getSize(fileOri, Integer.MAX_VALUE) > 10 * 1024 * 1024) {
                    callback.onFailure("存档文件过大，无法上传","-11001");
                    callback.onFinish();
                    return;
                }
            } catch (Exception e) {
                callback.onError(e);
                callback.onFinish();
                return;
            }
            try {
                // The underlying zip exception is dropped; the callback only gets an IOException
                // with the "-1" message.
                FileUtils.zip(fileOri,fileZip,false);
            }catch (Exception e) {
                callback.onError(new IOException("存档文件处理失败-1"));
                callback.onFinish();
                return;
            }
            //处理文件
            String md5 = null;
            // The hash is taken over the zipped file, not the original, so it matches the bytes
            // actually uploaded.
            try {
                MessageDigest messageDigest=MessageDigest.getInstance("MD5");
                md5= HexUtils.toHex(FileUtils.digest(messageDigest,fileZip)).toLowerCase();
            }catch (Exception e){
                Logger.e(e,"存档文件处理失败");
            }
            // A digest exception above is only logged and leaves md5 null, so it is reported here
            // as the "-2" error.
            if (md5 == null || md5.isEmpty()){
                callback.onError(new IOException("存档文件处理失败-2"));
                callback.onFinish();
                return;
            }
            //fire request
            ArchiveUploadRequest archiveUploadRequest = new ArchiveUploadRequest(
                    ApiConfig.hosts,
                    appId,
                    accessToken,
                    sessionId,
                    channel,
                    extraParams,
                    "archive.zip",
                    remark,
                    timestamp,
                    fileZip.length(),
                    description,
                    fileZip,
                    md5
            );
            Call call = HttpClientManager.getInstance().getClient().newCall(
                    archiveUploadRequest.generateRequest()
            );
            Response response = null;
            ResponseBody responseBody = null;
            try {
                // execute() blocks the thread running this task until the server answers or the
                // call fails.
                response = call.execute();
                responseBody = response.body();
                int code = response.code();
                if (HttpCodes.isSuccess(code)) {
                    //success
                    if (responseBody != null) {
                        // The body is read to a string only once; malformed JSON or a read failure
                        // throws into the catch below and is converted by
                        // HttpException.handleException.
                        ApiResponse<Void> baseBean = new Gson().fromJson(
                                responseBody.string(),
                                new TypeToken<ApiResponse<Void>>() {
                                }.getType()
                        );
                        callback.onSuccess(baseBean);
                        callback.onFinish();
                    } else {
                        callback.onError(new HttpException(new Throwable("content type error"), "连接失败"));
                        callback.onFinish();
                    }
                } else {
                    // Any non-success status is reported as an HttpException carrying the numeric
                    // code in its message.
                    callback.onError(new HttpException(new Throwable("state code error:" + code), "连接失败"));
                    callback.onFinish();
                }
            } catch (Exception e) {
                Logger.e(e, "网络错误");
                callback.onError(HttpException.handleException(e));
                callback.onFinish();
            } finally {
                // The body and then the response are closed on every path, after the callback has
                // already run.
                if (null != responseBody) {
                    responseBody.close();
                }
                if (null != response) {
                    response.close();
                }
            }
        } catch (Exception e) {
            // This catches anything thrown outside the inner try blocks, such as from onStart,
            // file creation or building the request, and reports a generic upload failure.
            Logger.e(e, "上传失败");
            callback.onError(new Exception("上传失败"));
            callback.onFinish();
        }
    }

}
