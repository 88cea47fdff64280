/*
 * Uploads an avatar in two steps. First the GetRequest base fetches upload parameters for a jpg
 * from a fixed endpoint with token headers. The delegate from getDelegate then passes a rejection
 * to the Callback, or hands the response text to upImage on success. upImage posts a multipart
 * form to the URL named in that response, and reports the outcome back through UIHandler.
 */
package com.android.bc.URLRequest.account;

import android.net.Uri;
import android.support.v4.util.ArrayMap;

import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.URLRequest.base.GetRequest;
import com.android.bc.URLRequest.client.HttpClientFactory;
import com.android.bc.global.UIHandler;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class AvatarParamsRequest extends GetRequest
{
    private Callback mCallback;
    private Uri mUri;

    public AvatarParamsRequest(Callback callback, Uri uri)
    {
        mCallback = callback;
        mUri = uri;
    }

    @Override
    protected Map<String, String> getParamsMap()
    {
        ArrayMap<String, String> param = new ArrayMap<>();
        param.put("type", "jpg");
        return param;
    }

    @Override
    protected Map<String, String> getHeadersMap()
    {
        return getHeaderWithToken();
    }

    @Override
    protected String getUrl()
    {
        return "https://apis.vendor.example/v1.0/users/@me/avatar/renewal-parameters/";
    }

    @Override
    protected BaseRequest.Delegate getDelegate()
    {
        return new Delegate()
        {

            @Override
            public void onReject(int errorCode, String errorMessage)
            {
                mCallback.fail(errorCode, errorMessage);
            }

            @Override
            public void onConfirm(String rspData)
            {
                upImage(rspData);
            }
        };
    }

    private void upImage(String rspData)
    {
        try
        {
            OkHttpClient client = HttpClientFactory.create();
            // Only the URI's path part is used, so it must be a file-system path.
            File file = new File(mUri.getPath());

            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);
            // The parameter response must be a JSON object with an inputs object and a url string.
            // A missing key throws JSONException, which is caught below and reported as fail(-1,
            // message).
            JSONObject jsonObject = new JSONObject(rspData);
            JSONObject inputs = jsonObject.getJSONObject("inputs");
            Iterator<String> iterator = inputs.keys();
            // Each input becomes a text form part with the same name and value, in the iterator's
            // order, before the file part is added.
            while (iterator.hasNext())
            {
                String next = iterator.next();
                String string = inputs.getString(next);
                builder.addFormDataPart(next, string);
            }
            // The file part goes last, under the field name file, named avatar.jpg and typed
            // image/jpg whatever the source format.
            builder.addFormDataPart("file", "avatar.jpg", RequestBody.create(MediaType.parse("image/jpg"), file));

            RequestBody requestBody = builder.build();
            okhttp3.Request request = new okhttp3.Request.Builder().url(jsonObject.getString("url")).post(requestBody).build();
            Call call = client.newCall(request);
            // enqueue runs the call on OkHttp's own threads, so both callbacks below post their
            // result to UIHandler instead of calling mCallback directly.
            call.enqueue(new okhttp3.Callback()
            {
                @Override
                public void onFailure(Call call, final IOException e)
                {
                    UIHandler.getInstance().post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            mCallback.fail(-1, e.getMessage());
                        }
                    });
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException
                {
                    // The body is read on the network thread before posting, so the runnable gets
                    // only the finished string; string() also consumes and closes the body.
                    final String responseStr = response.body().string();
                    UIHandler.getInstance().post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                // Any 2xx status counts as success and the body is ignored. Any
                                // other status reports its code with the raw body text, so a 403
                                // becomes fail(403, body).
                                if(response.isSuccessful())
                                {
                                    mCallback.success();
                                }
                                else
                                {
                                    mCallback.fail(response.code(), responseStr);
                                }
                            }
                            catch (Exception e)
                            {
                                mCallback.fail(-1, e.getMessage());
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        }
        catch (Exception e)
        {
            // Setup errors, such as bad JSON or a url string OkHttp cannot parse, are reported
            // with code -1 on the thread that ran onConfirm.
            mCallback.fail(-1, e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Result of the whole two-step upload: success only when the upload answers 2xx, otherwise
     * fail with the server's code or -1.
     */
    public interface Callback
    {
        void success();

        void fail(int errorCode, String errorMessage);
    }
}
