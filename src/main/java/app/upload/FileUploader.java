/*
 * Uploads one local file as a multipart/form-data POST and reports progress through an RxJava
 * Observable. upload creates an instance, whose constructor fixes the request URL, and wraps it
 * with Observable.create on the io scheduler, delivering on the Android main thread and logging
 * each item and error. subscribe writes the extra form params, then the file part in 8 KB chunks
 * emitting percentages up to 99, then reads the reply. A 200 reply is parsed as JSON, and
 * publishResponse emits 100 and completes only when resultCode is 1; every other outcome ends in
 * onError.
 */
package app.upload;

import androidx.annotation.NonNull;

import app.util.AppLogger;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

import crypto.AesCipher;

import codec.Base64Codec;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observable;

public class FileUploader implements
    ObservableOnSubscribe<FileUploader.UploadProgress> {
  /**
   * One mutable instance reused for every emission, so a subscriber that keeps a reference sees
   * later values rather than a snapshot.
   */
  private final UploadProgress progress = new UploadProgress();
  private final String twoHyphens = "--";
  private final String lineBreak = "\r\n";
  /**
   * Each part starts with --****** and the body ends with --******--; it must match the boundary
   * sent in the Content-Type header.
   */
  private final String boundary = "******";
  private final String filePath;
  private final Map<String, Object> params;
  private String uploadUrl;

  private FileUploader(@NonNull String url,
                       @NonNull String path,
                       Map<String, Object> p) {
    uploadUrl = buildUrl(url);
    this.filePath = path;

    this.params = p;
  }


  /**
   * 加入其他的 form 屬性
   */
  private void writeParams(DataOutputStream outputStream) throws Exception {
    // Each entry becomes one form-data part holding the String.valueOf text of the value, encoded
    // with the platform default charset; a null map writes nothing and the file part follows
    // directly.
    if (params != null) {
      StringBuilder sb = new StringBuilder();
      for (Map.Entry<String, Object> it : params.entrySet()) {
        AppLogger.debug("FileUploadObservable addParams: ",
                        it.getKey() + "  " + it.getValue());
        sb.append(twoHyphens).append(boundary).append(lineBreak);
        sb.append("Content-Disposition: form-data; name=\"").append(it.getKey()).append("\"").append(lineBreak);
        sb.append(lineBreak);
        sb.append(it.getValue()).append(lineBreak);
      }
      outputStream.write(sb.toString().getBytes());
      outputStream.flush();
    }
  }


  public static Observable<UploadProgress> upload(
      String url,
      String path,
      Map<String, Object> params) {

    // The same FileUploader is handed to create, so subscribing again reuses its URL, timestamp
    // included, and its progress object.
    return Observable.create(new FileUploader(url, path, params))
                         .subscribeOn(Schedulers.io())
                         .observeOn(AndroidSchedulers.mainThread())
                         .doOnError(FileUploader::logError)
                         .doOnNext(FileUploader::logResult);
  }


  private String buildUrl(String url) {
    String encryptedTimeStamp = null;
    AesCipher aesCipher = WebsiteFacade
        .getInstance()
        .getConfig();
    try {
      // With a configured cipher, the current millis text is encrypted as UTF-8 bytes and
      // Base64-encoded; without a cipher, or if UTF-8 is unsupported, the plain millis value is
      // sent.
      encryptedTimeStamp =
          aesCipher != null ?
          Base64Codec.encode(aesCipher.encrypt(String.valueOf(System.currentTimeMillis())
                                                                .getBytes("UTF-8"))) :
          String.valueOf(System.currentTimeMillis());
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
      encryptedTimeStamp = String.valueOf(System.currentTimeMillis());
    }
    // Appends four query parameters in fixed order, for example base becomes
    // base?platform=android&timestamp=...&productname=...&ver=..., with values added unencoded.
    url = url + "?" + "platform=android";
    url += ("&" + "timestamp=" + encryptedTimeStamp);
    url += ("&" + "productname=" + ModelHelper.getString(GlobalModel.Website.PRODUCT_NAME));
    url += ("&" + "ver=" + ModelHelper.getString(GlobalModel.Website.VERSION));

    return url;
  }

  private static void logError(Throwable throwable) throws Exception {
    AppLogger.debug("FileUploadObservable throwable: ",
                    throwable.getMessage());
  }

  private static void logResult(UploadProgress progress) throws Exception {
    AppLogger.debug("FileUploadObservable",
                    progress.toString());
  }

  @Override
  public void subscribe(@NotNull final ObservableEmitter<UploadProgress> emitter
  ) throws Exception {
    String urlServer = uploadUrl;
    File mFile = new File(this.filePath);
    // length is 0 for a missing file; opening it below then throws, and Observable.create passes
    // that exception to onError.
    long totalSize = mFile.length();
    HttpURLConnection httpURLConnection = null;
    DataOutputStream outputStream;
    FileInputStream fileInputStream;

    int bytesRead;
    long uploadedFileLength = 0;
    byte[] buffer;
    int maxBufferSize = 1024 * 8;

    URL url = new URL(urlServer);

    AppLogger.debug("FileUploadObservable",
                    "\nmUploadUrl :" + urlServer
                    + "\nFilePath :" + this.filePath
                    + "\nisFileExist :" + mFile.exists());

    // Wrapped by the Firebase performance library so the request is measured; the cast assumes an
    // http or https URL.
    httpURLConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

    httpURLConnection.setDoInput(true);
    httpURLConnection.setDoOutput(true);
    httpURLConnection.setUseCaches(false);

    httpURLConnection.setRequestMethod("POST");
    httpURLConnection.addRequestProperty("Connection", "Keep-Alive");
    httpURLConnection.addRequestProperty("Charset", "UTF-8");
    httpURLConnection.addRequestProperty("Content-Type", "multipart/form-data;boundary=" + this.boundary); //增加一个 boundary

    // Opening the output stream begins the request body, so every header must already be set
    // above.
    outputStream = new DataOutputStream(httpURLConnection.getOutputStream());
    //加入其他的 form 屬性
    writeParams(outputStream);

    // Upload POST Data
    outputStream.writeBytes(twoHyphens + boundary + lineBreak);
    // The file part is named UploadFile and carries the local file name; no per-part Content-Type
    // is written.
    outputStream.writeBytes("Content-Disposition: form-data; name=\"UploadFile\"; filename=\"" + mFile.getName() + "\"" + lineBreak);
    outputStream.writeBytes(lineBreak);

    fileInputStream = new FileInputStream(mFile);

    buffer = new byte[maxBufferSize];
    while ((bytesRead = fileInputStream.read(buffer)) != -1) {
      outputStream.write(buffer, 0, bytesRead);
      uploadedFileLength += bytesRead;
      // Scaled by 99 so progress stays below 100 until the server confirms; for example 4096 of
      // 8192 bytes gives 0.5 * 99 = 49.5, truncated to 49, and the last chunk gives 99.
      int percent = (int) (((float) uploadedFileLength / totalSize) * 99);
      publishPercent(emitter, percent);
    }
    outputStream.writeBytes(lineBreak);
    // The closing delimiter adds -- after the boundary to mark the end of the multipart body.
    outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineBreak);
    outputStream.flush();

    //response
    int responseCode = httpURLConnection.getResponseCode();
    String responseMessage = "";
    if (responseCode == 200) {
      BufferedReader streamReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
      StringBuilder responseStrBuilder = new StringBuilder();
      String inputStr;
      // Each line is rejoined with a trailing newline; the whitespace does not affect the JSON
      // parse.
      while ((inputStr = streamReader.readLine()) != null)
        responseStrBuilder.append(inputStr).append("\n");

      responseMessage = responseStrBuilder.toString();

      Gson gson = new Gson();
      UploadProgress.UploadResponse response =
          gson.fromJson(responseMessage,
                                                                    UploadProgress.UploadResponse.class);
      publishResponse(emitter, response);

    } else {
      emitter.onError(new Throwable("upload failed, http error " + responseCode + " happened."));
    }
    fileInputStream.close();
    outputStream.close();
  }

  protected void publishPercent(ObservableEmitter<UploadProgress> emitter, int percent) {
    // Mutates the shared progress before emitting, so every onNext delivers the same object.
    progress.percent = percent;
    emitter.onNext(progress);
  }

  protected void publishResponse(ObservableEmitter<UploadProgress> emitter,
                                 UploadProgress.UploadResponse response) {

    // resultCode 1 is the only success value: percent is set to 100, the response is attached, and
    // onComplete follows that final onNext.
    if (response.resultCode == 1) {
      progress.percent = 100;
      progress.response = response;
      emitter.onNext(progress);

      emitter.onComplete();

    } else {
      emitter.onError(new Throwable("upload failed ResultCode = " + response.resultCode
                                        + " ResultMessage :" + response.resultMessage));

    }
  }

  /**
   * 進度觀察者，可根據本類中的值，動態顯示進度
   */
  public static class UploadProgress {
    public int percent = 0;
    public UploadResponse response;

    /**
     * True only after a successful publishResponse, the one place that sets percent to 100
     * together with a response whose resultCode is 1.
     */
    public boolean isComplete() {
      return (percent == 100
              && (response != null && response.resultCode == 1));
    }

    @Override
    public String toString() {
      if (response != null) {
        return "UploadProgress{" +
            "percent=" + percent +
            ", response=" + response.toString() +
            '}';
      } else {
        return "UploadProgress{" +
            "percent=" + percent +
            '}';
      }
    }

    /**
     * Gson fills these public fields from JSON keys named exactly resultCode and resultMessage; a
     * missing resultCode stays 0, which publishResponse treats as failure.
     */
    public static class UploadResponse {
      public int resultCode;
      public String resultMessage;

      @Override
      public String toString() {
        return "Response{" +
            "ResultCode=" + resultCode +
            ", ResultMessage='" + resultMessage + '\'' +
            '}';
      }
    }
  }
}
