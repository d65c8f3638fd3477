/*
 * Holds the fields of one cloud-storage archive upload and turns them into a single OkHttp POST to
 * host plus "cloudstorage/archive/upload". generateRequest builds a multipart form in three steps:
 * the fixed text fields first, then any extra parameters, then the file part as application/zip.
 * Every field is final, so an instance describes exactly one upload and can build the same request
 * again.
 */
package com.bilibili.game.sdk.gscloudstorage.model.request;

import java.io.File;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 存档上传请求：multipart表单，带全部字段和压缩后的存档文件
 */
public class ArchiveUploadRequest {
    /**
     * Appended to host with no separator, so host must end with '/'.
     */
    private static final String PATH = "cloudstorage/archive/upload";

    private final String host;
    private final String appId;
    private final String accessToken;
    private final String sessionId;
    private final String channel;
    private final Map<String, String> extraParams;
    private final String fileName;
    private final String remark;
    private final long timestamp;
    private final long fileSize;
    private final String description;
    private final File file;
    private final String md5;

    public ArchiveUploadRequest(String host, String appId, String accessToken, String sessionId, String channel,
                                Map<String, String> extraParams, String fileName, String remark, long timestamp,
                                long fileSize, String description, File file, String md5) {
        this.host = host;
        this.appId = appId;
        this.accessToken = accessToken;
        this.sessionId = sessionId;
        this.channel = channel;
        this.extraParams = extraParams;
        this.fileName = fileName;
        this.remark = remark;
        this.timestamp = timestamp;
        this.fileSize = fileSize;
        this.description = description;
        this.file = file;
        this.md5 = md5;
    }

    /**
     * Each fixed field name is always sent, because addPart turns a null value into an empty
     * string.
     */
    public Request generateRequest() {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        addPart(body, "app_id", appId);
        addPart(body, "access_token", accessToken);
        addPart(body, "session_id", sessionId);
        addPart(body, "channel", channel);
        addPart(body, "file_name", fileName);
        addPart(body, "remark", remark);
        addPart(body, "timestamp", String.valueOf(timestamp));
        addPart(body, "file_size", String.valueOf(fileSize));
        addPart(body, "description", description);
        addPart(body, "md5", md5);
        // A null map adds no extra parts. An extra key that repeats a fixed field name adds a
        // second part with that name rather than replacing the first.
        if (extraParams != null) {
            for (Map.Entry<String, String> param : extraParams.entrySet()) {
                addPart(body, param.getKey(), param.getValue());
            }
        }
        // The file part takes fileName as its filename; OkHttp reads the file's bytes only when
        // the body is written out, not at this call.
        body.addFormDataPart("file", fileName, RequestBody.create(MediaType.parse("application/zip"), file));
        return new Request.Builder().url(host + PATH).post(body.build()).build();
    }

    private static void addPart(MultipartBody.Builder body, String name, String value) {
        // Substitutes "" for null, so a missing value still produces its form field and no null
        // reaches OkHttp.
        body.addFormDataPart(name, value == null ? "" : value);
    }
}
