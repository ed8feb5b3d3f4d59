/*
 * Uploads a photo in two steps. uploadPhoto stores the image data and asks the data-access layer
 * for an upload URL. The success callback then starts an ImageUploader task with that URL. On a
 * background thread the task turns the bitmap by its EXIF orientation, scales it down, encodes it
 * as JPEG and POSTs it as a hand-built multipart form body. The handler and the task share the
 * image through the imageData field, and after the request the task puts the original bitmap back
 * on it before the listener gets the URL on the UI thread.
 */
package com.solvaza.clarizen.handlers;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.data.files.GetUploadUrlData;
import com.solvaza.clarizen.dataObjects.UploadImageData;
import com.solvaza.clarizen.helpers.ActivitiesDataManager;
import com.solvaza.clarizen.helpers.ObjectImageHelper;
import com.solvaza.clarizen.network.base.ResponseError;
import com.solvaza.clarizen.network.files.GetUploadUrlRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class UploadHandler implements GetUploadUrlRequest.GetUploadUrlListener {

    public interface UploadPhotoListener {
        void uploadHandlerDidCompleteWithUrl(String url);
    }
    /**
     * Receives the upload URL from onPostExecute. It is called whether or not the POST went
     * through.
     */
    public UploadPhotoListener listener;
    /**
     * Image being uploaded. uploadPhoto sets it, the background task reads and changes it, and
     * onPostExecute clears it only if it still holds the object the task took.
     */
    private UploadImageData imageData;

    /**
     * Only stores the data and starts the URL request; the upload itself begins in
     * getUploadUrlRequestSuccess. A second call replaces the shared imageData that any task
     * running afterwards reads.
     */
    public void uploadPhoto(UploadImageData data) {
        this.imageData = data;
        GetUploadUrlRequest request = new GetUploadUrlRequest(this);
        APP.dataAccess().retrieve(request);
    }

    @Override
    public void getUploadUrlRequestSuccess(GetUploadUrlRequest request, GetUploadUrlData data) {

        // Each successful URL response starts its own task, which keeps the URL and hands it to
        // the listener when done.
        ImageUploader uploader = new ImageUploader(data.uploadUrl);
        uploader.execute();
    }

    @Override
    public void getUploadUrlRequestError(GetUploadUrlRequest request, ResponseError error) {

    }

    /**
     * Runs the rotate, resize, encode and POST steps off the UI thread. width and height hold the
     * scaled size from setWidthAndHeight and stay 0 when no resize is chosen.
     */
    private class ImageUploader extends AsyncTask<Void, Void, Void>
    {
        private String uploadUrl;
        /**
         * Records which image data object this task worked on, so onPostExecute can compare it
         * with the current imageData.
         */
        private UploadImageData uploadedData;
        private float width = 0;
        private float height = 0;


        public ImageUploader(String url)
        {
            uploadUrl = url;
        }

        private void setWidthAndHeight(){
            int maxPixelsAmount = 800;
            // The inner division is on ints, so only whole factors are used. A 2000x1500 bitmap
            // gives 2000/800 = 2 and is scaled to 1000x750, while a 1599x1000 bitmap gives 1 and
            // keeps its size.
            float reduceFactor = Math.max((Math.max(imageData.bitmap.getWidth(), imageData.bitmap.getHeight())/maxPixelsAmount),1);
            // Landscape bitmaps always get width and height set, so a factor of 1 still resizes to
            // the same size. Portrait or square bitmaps with factor 1 leave both at 0 and skip the
            // resize.
            if(imageData.bitmap.getHeight()<imageData.bitmap.getWidth()){
                width = imageData.bitmap.getWidth()/reduceFactor;
                height = imageData.bitmap.getHeight()/reduceFactor;
            } else {
                if(reduceFactor!=1){
                    width = imageData.bitmap.getWidth()/reduceFactor;
                    height = imageData.bitmap.getHeight()/reduceFactor;
                }
            }

            if(width>0 && height>0){
                imageData.bitmap = ObjectImageHelper.resizeBitmapImage(imageData.bitmap, Math.round(width), Math.round(height));
            }

        }

        /**
         * Looks up the file path behind the picked image's content URI through the root activity's
         * content resolver and returns the first row's DATA column. It returns null when there is
         * no URI or the query returns no cursor.
         */
        private String getRealBitmapPath(){
            if(imageData!=null && imageData.intentUri!=null){
                String[] filePathColumn = { MediaStore.Images.Media.DATA };
                Cursor cursor = ActivitiesDataManager.getRootActivity().getContentResolver().query(imageData.intentUri, filePathColumn, null, null, null);
                if(cursor!=null){
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String filePath = cursor.getString(columnIndex);
                    cursor.close();
                    return filePath;
                } else return null;
            } else
                return null;
        }

        /**
         * Reads the EXIF orientation, from fileExif when present or else from the file at
         * getRealBitmapPath. It then replaces the bitmap with a copy turned by 90, 180 or 270
         * degrees around its centre; any other orientation gives angle 0 and a plain copy. Any
         * exception, such as one from a null path, is only logged and the bitmap is left as it
         * was.
         */
        private void rotatingBitmap(){
            try {
                ExifInterface exif = imageData.fileExif != null ? imageData.fileExif : new ExifInterface(getRealBitmapPath());

                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);


                int angle = 0;

                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    angle = 90;
                }
                else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    angle = 180;
                }
                else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    angle = 270;
                }

                Matrix mat = new Matrix();
                mat.setRotate(angle, (float)imageData.bitmap.getWidth()/2, (float)imageData.bitmap.getHeight()/2);


                imageData.bitmap = Bitmap.createBitmap(imageData.bitmap, 0, 0, imageData.bitmap.getWidth(), imageData.bitmap.getHeight(), mat, true);
            } catch (Exception e) {
                Log.i("Rotate Image", e.getMessage());
            }
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            if(imageData != null && imageData.bitmap != null) {
                uploadedData = imageData;
                // originalBitmap keeps the caller's bitmap while imageData.bitmap is replaced by
                // each step. Rotation runs before the resize, so the size rules see the turned
                // width and height.
                Bitmap originalBitmap = imageData.bitmap;

                rotatingBitmap();
                setWidthAndHeight();

                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // Quality 100 gives the largest JPEG, and the whole encoding is held in memory as
                // the request body.
                imageData.bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);

                byte[] bitmapData = bos.toByteArray();

                //secure connection parameters
                final org.apache.http.conn.ssl.X509HostnameVerifier verifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
                SchemeRegistry schemeRegistry = new SchemeRegistry();
                SSLSocketFactory layeredSocketFactory = SSLSocketFactory.getSocketFactory();
                layeredSocketFactory.setHostnameVerifier(verifier);
                schemeRegistry.register(new Scheme("https", layeredSocketFactory, 443));
                HttpsURLConnection.setDefaultHostnameVerifier(verifier);

                //set connection timeout
                BasicHttpParams httpParameters = new BasicHttpParams();
                // 30000 ms means the connect step gives up after 30 seconds. Only the connection
                // timeout is set here.
                int timeoutConnection = 30000;
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);


                HttpClient httpclient = new DefaultHttpClient(httpParameters);
                HttpPost httppost = new HttpPost(uploadUrl);

                // A random UUID serves as the boundary. The body is the part header, the JPEG
                // bytes and the closing boundary, copied into one array so its exact length can be
                // given to the entity.
                String boundary = UUID.randomUUID().toString();
                String preCopyString = "--" + boundary + "\r\n" + "Content-Disposition: form-data; name=\"file\"; filename=\"image.jpg\"\r\n" + "Content-Type: image/jpeg\r\n\r\n";
                byte[] pre = preCopyString.getBytes();
                String postCopyString = "\r\n--" + boundary + "--\r\n";
                byte[] post = postCopyString.getBytes();

                byte[] copy = new byte[pre.length + post.length + bitmapData.length];
                System.arraycopy(pre, 0, copy, 0, pre.length);
                System.arraycopy(bitmapData, 0, copy, pre.length, bitmapData.length);
                System.arraycopy(post, 0, copy, pre.length + bitmapData.length, post.length);

                ByteArrayInputStream req = new ByteArrayInputStream(copy);
                InputStreamEntity reqEntity = new InputStreamEntity(req, copy.length);
                // The boundary in this header has to match the one written into the body above.
                httppost.addHeader("Content-Type", "multipart/form-data; boundary=" + boundary);
                try
                {

                    httppost.setEntity(reqEntity);
                   // The response is not read. Any exception is printed, the task still finishes
                   // normally, and the connection manager is shut down either way.
                   httpclient.execute(httppost);

                }
                catch (Exception e)
                {
                    e.printStackTrace();

                }
                finally
                {
                    httpclient.getConnectionManager().shutdown();
                }
                // Puts the unrotated, unscaled bitmap back on the caller's data object once the
                // request is over.
                uploadedData.bitmap = originalBitmap;

            }
            return null;

        }

        /**
         * Runs on the UI thread after every attempt, whether the POST succeeded or not. listener
         * must be set. The bitmap stays with the caller's data, which the document form gets for
         * another try when saving fails.
         */
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            listener.uploadHandlerDidCompleteWithUrl(uploadUrl);
            if (imageData == uploadedData) {
                imageData = null;
            }
        }

    }
}
