/*
 * Sends this app's requests to one remote server and returns each reply or failure through one
 * callback interface that uses raw types. Most public methods put their arguments into a string
 * map, an integer map or a model bean and turn it into a JSON body with the shared Gson. Each then
 * gets a service interface from a newly built Retrofit and enqueues the call asynchronously.
 * uploadImage sends a multipart file part instead, and getProducts may send nothing at all. Every
 * Retrofit instance shares the OkHttpClient below and takes its base URL from ServerUrls, so all
 * requests share the same timeouts and connection handling.
 */
package com.yl.net.request;

import com.google.gson.Gson;
import com.yl.net.api.AddSecondaryCardApi;
import com.yl.net.api.AlterBindingApi;
import com.yl.net.api.BankInfoApi;
import com.yl.net.api.DevelopmentApi;
import com.yl.net.api.ErCodeApi;
import com.yl.net.api.FeedbackApi;
import com.yl.net.api.IdentificationApi;
import com.yl.net.api.LoginRegisterApi;
import com.yl.net.api.MineApi;
import com.yl.net.api.MobileExistApi;
import com.yl.net.api.MyMessageApi;
import com.yl.net.api.NoticeApi;
import com.yl.net.api.ProductApi;
import com.yl.net.api.ResetPasswordApi;
import com.yl.net.api.SalesRankApi;
import com.yl.net.api.SecondaryCardListApi;
import com.yl.net.api.UserDataApi;
import com.yl.net.api.UserPerformanceApi;
import com.yl.net.api.UserTeamApi;
import com.yl.net.api.VersionInfoApi;
import com.yl.net.api.WithdrawApi;
import com.yl.net.config.ServerUrls;
import com.yl.net.model.AddSecondaryCardModel.AddSecondarySearchResponse;
import com.yl.net.model.AddSecondaryCardModel.AddSecondarySubmitBean;
import com.yl.net.model.AddSecondaryCardModel.AddSecondarySubmitResponse;
import com.yl.net.model.AlterBindingModel.AlterBindingResponse;
import com.yl.net.model.BankInfoModel.BankInfoResponse;
import com.yl.net.model.BankInfoModel.GetUserBankDetailsResponse;
import com.yl.net.model.DevelopmentModel.DevelopUpdateResponse;
import com.yl.net.model.FeedbackModel.FeedbackResponse;
import com.yl.net.model.GetErCodeModel.GetErCodeResponse;
import com.yl.net.model.IdentificationModel.IdImgLink;
import com.yl.net.model.IdentificationModel.SubmitIdentificationDataBean;
import com.yl.net.model.IdentificationModel.SubmitIdentificationResponse;
import com.yl.net.model.IdentificationModel.UploadImageResponse;
import com.yl.net.model.JudgeMobileExistModel.JudgeMobileExistResponse;
import com.yl.net.model.MineModel.MineGetParamsResponse;
import com.yl.net.model.MyMessageModel.AgreeOrRejectApplyResponse;
import com.yl.net.model.MyMessageModel.MyMessageBean;
import com.yl.net.model.MyMessageModel.MyMessageResponse;
import com.yl.net.model.NoticeMode.NoticeResponse;
import com.yl.net.model.ProductModel.ProductResponse;
import com.yl.net.model.ResetPasswordModel.ResetPasswordResponse;
import com.yl.net.model.SalesRankModel.SalesRankResponse;
import com.yl.net.model.SecondaryCardListModel.SecondaryCardResponse;
import com.yl.net.model.UserDataModel.GetUserDataResponse;
import com.yl.net.model.UserDataModel.UpdateUserDataResponse;
import com.yl.net.model.UserPerformanceModel.UserPerformanceResponse;
import com.yl.net.model.UserTeamModel.UserTeamResponse;
import com.yl.net.model.VersionInfoModel.PublishStatusResponse;
import com.yl.net.model.VersionInfoModel.VersionInfoResponse;
import com.yl.net.model.WithdrawModel.ApplyWithdrawResponse;
import com.yl.net.model.WithdrawModel.GetAccountBalanceResponse;
import com.yl.net.model.loginRegisterModel.IdentifyCodeResponse;
import com.yl.net.model.loginRegisterModel.LoginResponse;
import com.yl.net.model.loginRegisterModel.RegisterResponse;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

//发送请求
public class ApiClient {
    /**
     * One Gson instance serves all five body helpers at the end of the class. Request bodies are
     * written with this instance, but responses are parsed by the separate Gson that
     * GsonConverterFactory.create() builds for itself. Changing the configuration here affects
     * only outgoing JSON.
     */
    private static Gson gson = new Gson();

    /**
     * Every public method wraps its typed Retrofit callback and forwards to this interface, so one
     * implementation can serve any request. Because Call and Response are raw here, res.body()
     * comes back as Object, and the caller must cast it to the response model of the method it
     * called.
     */
    public interface ResultCallback {
        /**
         * Retrofit calls this for every HTTP reply, including 4xx and 5xx statuses. For those
         * statuses body() is null and the payload sits in errorBody(), so callers should check
         * isSuccessful() before casting.
         */
        void handleResponse(Call call, Response response);

        /**
         * This receives network errors, timeouts, and errors from turning the reply into the
         * response model. It also receives I/O errors from writing the request body, such as a
         * file that cannot be read in uploadImage.
         */
        void handleFailure(Call call, Throwable t);
    }
    /**
     * This client is shared by every Retrofit built in createRetrofit, so all requests use one
     * connection pool. Connect, read and write each time out after 30 seconds. A large upload that
     * takes longer than 30 seconds to write ends in handleFailure rather than handleResponse.
     */
    private static OkHttpClient httpClient =
            new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();
    //发送验证码
    public static void sendIdentifyCode(String dfuseSj, String dfyzmLb, final ResultCallback callback) {
        // The map keys are the server's field names and are sent as given. A HashMap does not fix
        // key order in the JSON, so the server must not depend on order. A null value is passed to
        // Gson unchanged.
        Map<String, String> param = new HashMap<>();
        param.put("DFUSE_SJ", dfuseSj);
        param.put("DFYZMLB", dfyzmLb);
        // createAuthService builds a new Retrofit and proxy on each call. The request runs on
        // OkHttp's dispatcher, and this method returns before any reply arrives.
        createAuthService().sendIdentifyCode(toJsonBody(param)).enqueue(new Callback<IdentifyCodeResponse>() {
            @Override
            public void onResponse(Call<IdentifyCodeResponse> dataCall, Response<IdentifyCodeResponse> res) {
                // The typed call and response are handed over as the raw types ResultCallback
                // declares. The caller sees an IdentifyCodeResponse only after casting body().
                callback.handleResponse(dataCall, res);
            }
            @Override
            public void onFailure(Call<IdentifyCodeResponse> dataCall, Throwable t) {
                callback.handleFailure(dataCall, t);
            }
        });
    }
    //注册
    public static void registerUser(String username, String phone, String code, String areaCode, String invitationCode, String password, final ResultCallback callback) {
        // Every value is sent as a string, and nothing here checks for empty or malformed input.
        // Validation is left to the caller and the server.
        Map<String, String> param = new HashMap<>();
        param.put("DFUSE_MC", username);
        param.put("DFUSE_SJ", phone);
        param.put("DFMSG_CODE", code);
        param.put("DFYQ_BM", invitationCode);
        // areaCode, the fourth parameter, is sent as DFSHENGSHIXIANBM, and the fifth,
        // invitationCode, as DFYQ_BM. Both are Strings, so swapped arguments still compile and
        // reach the server under the other key.
        param.put("DFSHENGSHIXIANBM", areaCode);
        // The password goes into the body exactly as given, under the same DFUSE_MM key that login
        // and resetPassword use.
        param.put("DFUSE_MM", password);
        createAuthService().register(toJsonBody(param)).enqueue(new Callback<RegisterResponse>() {
            @Override
            public void onResponse(Call<RegisterResponse> dataCall, Response<RegisterResponse> res) {
                callback.handleResponse(dataCall, res);
            }
            @Override
            public void onFailure( Call<RegisterResponse> dataCall, Throwable t) {
                callback.handleFailure(dataCall, t);
            }
        });
    }
    //登录
    public static void login(String phone, String password, final ResultCallback callback) {
        // The login request carries only the phone and password. Any session data the caller needs
        // must come from the LoginResponse in handleResponse.
        Map<String, String> param = new HashMap<>();
        param.put("DFUSE_SJ", phone);
        param.put("DFUSE_MM", password);
        createAuthService().login(toJsonBody(param)).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> dataCall, Response<LoginResponse> res) {
                callback.handleResponse(dataCall, res);
            }
            @Override
            public void onFailure(Call<LoginResponse> dataCall, Throwable t) {
                callback.handleFailure(dataCall, t);
            }
        });
    }
    //获取业绩信息
    public static void getPerformance(String code, String date, final ResultCallback callback) {
        Map<String, String> param = new HashMap<>();
        // The date string goes to the server unparsed. Its format must match what the performance
        // endpoint expects, because nothing here converts it.
        param.put("DFUSE_BM", code);
        param.put("date", date);
        createPerformanceService().getUserPerformance(toJsonBody(param)).enqueue(new Callback<UserPerformanceResponse>() {
            @Override
            public void onResponse(Call<UserPerformanceResponse> dataCall, Response<UserPerformanceResponse> res) {
                callback.handleResponse(dataCall, res);
            }
            @Override
            public void onFailure(Call<UserPerformanceResponse> dataCall, Throwable t) {
                callback.handleFailure(dataCall, t);
            }
        });
    }

    //查看团队发展记录
    public static void getDevelopUpdates(String dfuseBm, String startDate, String endDate, int page, final ResultCallback callback){
        Map<String, String> param = new HashMap<>();
        param.put("DFUSE_BM", dfuseBm);
        param.put("start", startDate);
        param.put("end", endDate);
        // The page number is turned into a string, so it is sent quoted. For example, page 2
        // becomes "pageno":"2". getNotice and getProducts send pageno as a bare number, such as
        // "pageno":2, because they use an Integer map.
        param.put("pageno", String.valueOf(page));

        createDevelopService().getDevelopUpdate(toJsonBody(param)).enqueue(new Callback<DevelopUpdateResponse>() {
            @Override
            public void onResponse(Call<DevelopUpdateResponse> dataCall, Response<DevelopUpdateResponse> res) {
                callback.handleResponse(dataCall, res);
            }
            @Override
            public void onFailure(Call<DevelopUpdateResponse> dataCall, Throwable t) {
                callback.handleFailure(dataCall, t);
            }
        });
    }
    //提交反馈
    public static void submitFeedback(String name, String mobile, String content, final ResultCallback callback){
        // The feedback keys all share the DFYJFK_ prefix, which differs from the DFUSE_ keys used
        // for user data elsewhere. Passing a value under the wrong key means the server never sees
        // it.
        Map<String, String> param = new HashMap<>();
        param.put("DFYJFK_XM", name);
        param.put("DFYJFK_SJ", mobile);
        param.put("DFYJFK_NR", content);
        createFeedbackService().addFeedback(toJsonBody(param)).enqueue(new Callback<FeedbackResponse>() {
            @Override
            public void onResponse(Call<FeedbackResponse> dataCall, Response<FeedbackResponse> res) {
                callback.handleResponse(dataCall, res);
            }
            @Override
            public void onFailure(Call<FeedbackResponse> dataCall, Throwable t) {
                callback.handleFailure(dataCall, t);
            }
        });
    }

    //获取我的参数
    public static void getMineParams(String code, String date, final ResultCallback callback){
        // The body has the same two keys as getPerformance, DFUSE_BM and date, but it goes to
        // MineApi, so the server returns MineGetParamsResponse instead.
        Map<String, String> param = new HashMap<>();
        param.put("DFUSE_BM", code);
        param.put("date", date);
        createMineService().getMineParams(toJsonBody(param)).enqueue(new Callback<MineGetParamsResponse>() {
            @Override
            public void onResponse(Call<MineGetParamsResponse> dataCall, Response<MineGetParamsResponse> res) {
                callback.handleResponse(dataCall, res);
            }

            @Override
            public void onFailure(Call<MineGetParamsResponse> dataCall, Throwable t) {
                callback.handleFailure(dataCall, t);
            }
        });
    }

    //更改手机绑定的
    public static void alterBinding(String code, String dfuseSj, String dfmsgCode, final ResultCallback callback){
        // The new phone number is sent together with a message code under DFMSG_CODE. This follows
        // the pattern of registerUser and resetPassword, where sendIdentifyCode supplies the code
        // first.
        Map<String, String> param = new HashMap<>();
        param.put("DFUSE_BM", code);
        param.put("DFUSE_SJ", dfuseSj);
        param.put("DFMSG_CODE", dfmsgCode);

        createBindingService().modifyBindingMobile(toJsonBody(param)).enqueue(new Callback<AlterBindingResponse>() {
            @Override
            public void onResponse(Call<AlterBindingResponse> dataCall, Response<AlterBindingResponse> res) {
                callback.handleResponse(dataCall, res);
            }
            @Override
            public void onFailure(Call<AlterBindingResponse> dataCall, Throwable t) {
                callback.handleFailure(dataCall, t);
            }
        });
    }

    //重置密码
    public static void resetPassword(String dfuseSj, String dfmsgCode, String dfuseMm, final ResultCallback callback) {
        // The account is identified by phone number, not by DFUSE_BM. The message code and the new
        // password travel in the same body.
        Map<String, String> param = new HashMap<>();
        param.put("DFUSE_SJ", dfuseSj);
        param.put("DFMSG_CODE", dfmsgCode);
        param.put("DFUSE_MM", dfuseMm);

        createPasswordService().resetPassword(toJsonBody(param)).enqueue(new Callback<ResetPasswordResponse>() {
            @Override
            public void onResponse(Call<ResetPasswordResponse> dataCall, Response<ResetPasswordResponse> res) {
                callback.handleResponse(dataCall, res);
            }
            @Override
            public void onFailure(Call<ResetPasswordResponse> dataCall, Throwable t) {
                callback.handleFailure(dataCall, t);
            }
        });
    }

    //判断手机号是否存在
    public static void checkMobileExist(String dfuseSj, final ResultCallback callback) {

        // A body with one entry, for example {"DFUSE_SJ":"value"}. The answer arrives as a
        // JudgeMobileExistResponse through handleResponse.
        Map<String, String> param = new HashMap<>();
        param.put("DFUSE_SJ", dfuseSj);

        createMobileService().checkMobileExist(toJsonBody(param)).enqueue(new Callback<JudgeMobileExistResponse>() {
            @Override
            public void onResponse(Call<JudgeMobileExistResponse> dataCall, Response<JudgeMobileExistResponse> res) {
                callback.handleResponse(dataCall, res);
            }

            @Override
            public void onFailure(Call<JudgeMobileExistResponse> dataCall, Throwable t) {
                callback.handleFailure(dataCall, t);
            }
        });
    }

    //获取用户团队信息
    public static void getUserTeam(String dfuseBm, int page, final ResultCallback callback) {
        Map<String, String> param = new HashMap<>();
        param.put("DFUSE_BM", dfuseBm);
        // The page is sent as a string, as in getDevelopUpdates. The team list comes back one page
        // per call.
        param.put("pageno", String.valueOf(page));

        createTeamService().getUserTeam(toJsonBody(param)).enqueue(new Callback<UserTeamResponse>() {
            @Override
            public void onResponse(Call<UserTeamResponse> dataCall, Response<UserTeamResponse> res) {
                callback.handleResponse(dataCall, res);
            }
            @Override
            public void onFailure(Call<UserTeamResponse> dataCall, Throwable t) {
                callback.handleFailure(dataCall, t);
            }
        });
    }

    //获取排行榜信息
    public static void getSalesRank(String areaCode, String date, int page, final ResultCallback callback) {

        Map<String, String> param = new HashMap<>();
        // The area code is sent under DFSHENGSHIXIANBM, the same key registerUser uses for its
        // areaCode parameter. The ranking is fetched by area, date and page.
        param.put("DFSHENGSHIXIANBM", areaCode);
        param.put("date", date);
        param.put("pageno", String.valueOf(page));

        createRankService().getSalesRank(toJsonBody(param)).enqueue(new Callback<SalesRankResponse>() {
            @Override
            public void onResponse(Call<SalesRankResponse> dataCall, Response<SalesRankResponse> res) {
                callback.handleResponse(dataCall, res);
            }
            @Override
            public void onFailure(Call<SalesRankResponse> dataCall, Throwable t) {
                callback.handleFailure(dataCall, t);
            }
        });
    }


    //获取用户信息
    public static void getUserData(String dfuseBm, final ResultCallback callback) {

        // Only the user code is sent. The full profile comes back as a GetUserDataResponse.
        Map<String, String> param = new HashMap<>();
        param.put("DFUSE_BM", dfuseBm);

        createUserService().getUserData(toJsonBody(param)).enqueue(new Callback<GetUserDataResponse>() {
            @Override
            public void onResponse(Call<GetUserDataResponse> dataCall, Response<GetUserDataResponse> res) {
                callback.handleResponse(dataCall, res);
            }
            @Override
            public void onFailure(Call<GetUserDataResponse> dataCall, Throwable t) {
                callback.handleFailure(dataCall, t);
            }
        });
    }

    //更新用户头像
    public static void updateUserPhoto(String dfuseBm, String dfuseTplj, final ResultCallback callback) {
        // This shares the updateUserData endpoint with updateUserInfo but sends only two keys. Any
        // change in the other fields depends on how the server treats keys that are absent.
        Map<String, String> param = new HashMap<>();
        param.put("DFUSE_BM", dfuseBm);
        param.put("DFUSE_TPLJ", dfuseTplj);

        // The response type is UpdateUserDataResponse, the same type updateUserInfo receives, so
        // one handler can cast both replies.
        createUserService().updateUserData(toJsonBody(param)).enqueue(new Callback<UpdateUserDataResponse>() {
            @Override
            public void onResponse(Call<UpdateUserDataResponse> dataCall, Response<UpdateUserDataResponse> res) {
                callback.handleResponse(dataCall, res);
            }
            @Override
            public void onFailure(Call<UpdateUserDataResponse> dataCall, Throwable t) {
                callback.handleFailure(dataCall, t);
            }
        });
    }

    //更新用户信息
    public static void updateUserInfo(String dfuseBm, String dfuseMc, String dfuseXb, String dfsjBm, String dfuseTplj, final ResultCallback callback) {
        // All five keys are always sent, so this call carries the whole editable profile, not only
        // the fields that changed.
        Map<String, String> param = new HashMap<>();
        param.put("DFUSE_BM", dfuseBm);
        param.put("DFUSE_MC", dfuseMc);
        param.put("DFUSE_XB", dfuseXb);
        // dfsjBm must not be null. isEmpty() on null throws NullPointerException before any
        // request is sent, so neither callback method runs. An empty string is replaced by the
        // placeholder, so "" goes out as "DFSJ_BM":"_". Any other value is sent unchanged.
        if (!dfsjBm.isEmpty())
            param.put("DFSJ_BM", dfsjBm);
        else
            param.put("DFSJ_BM", "_");
        param.put("DFUSE_TPLJ", dfuseTplj);

        createUserService().updateUserData(toJsonBody(param)).enqueue(new Callback<UpdateUserDataResponse>() {
            @Override
            public void onResponse(Call<UpdateUserDataResponse> dataCall, Response<UpdateUserDataResponse> res) {
                callback.handleResponse(dataCall, res);
            }
            @Override
            public void onFailure(Call<UpdateUserDataResponse> dataCall, Throwable t) {
                callback.handleFailure(dataCall, t);
            }
        });
    }

    //上传图片
    public static void uploadImage(File file, final ResultCallback callback) {

        // The whole file becomes the part's content, labelled multipart/form-data. OkHttp reads
        // the file only when the request body is written, so a missing or unreadable file fails
        // through handleFailure, not here.
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);

        // The server receives the part under the form field "imgs", with the local file name, for
        // example "photo.jpg", as its filename.
        MultipartBody.Part body = MultipartBody.Part.createFormData("imgs", file.getName(), requestFile);

        createUploadService().uploadImage(body).enqueue(new Callback<UploadImageResponse>() {
            @Override
            public void onResponse(Call<UploadImageResponse> dataCall, Response<UploadImageResponse> res) {
                callback.handleResponse(dataCall, res);
            }

            @Override
            public void onFailure(Call<UploadImageResponse> dataCall, Throwable t) {
                callback.handleFailure(dataCall, t);
            }
        });
    }

    //获取二维码
    public static void getQrCode(String dfuseBm, final ResultCallback callback) {
        // Only the user code is sent. The QR code data comes back inside GetErCodeResponse.
        Map<String, String> param = new HashMap<>();
        param.put("DFUSE_BM", dfuseBm);

        createQrCodeService().getErCode(toJsonBody(param)).enqueue(new Callback<GetErCodeResponse>() {
            @Override
            public void onResponse(Call<GetErCodeResponse> dataCall, Response<GetErCodeResponse> res) {
                callback.handleResponse(dataCall, res);
            }

            @Override
            public void onFailure(Call<GetErCodeResponse> dataCall, Throwable t) {
                callback.handleFailure(dataCall, t);
            }
        });
    }


    //获取公告
    public static void getNotice(int pageno, final ResultCallback callback) {
        // The map holds Integer values, so Gson writes the page as a JSON number: pageno 1 becomes
        // {"pageno":1}.
        Map<String, Integer> param = new HashMap<>();
        param.put("pageno", pageno);

        createNoticeService().getNotices(toIntJsonBody(param)).enqueue(new Callback<NoticeResponse>() {
            @Override
            public void onResponse(Call<NoticeResponse> dataCall, Response<NoticeResponse> res) {
                callback.handleResponse(dataCall, res);
            }

            @Override
            public void onFailure(Call<NoticeResponse> dataCall, Throwable t) {
                callback.handleFailure(dataCall, t);
            }
        });
    }

    //提交身份认证
    public static void submitIdentification(String userCode, String userName, String idNumber, String frontImageUrl, String backImageUrl, String educationImageUrl, final ResultCallback callback) {
        // The bean takes an array of image links, so the front and back links are wrapped in a
        // one-element array and sent as a JSON list with one entry.
        IdImgLink[] pictures = new IdImgLink[1];
        // The first constructor argument is the front-side link and the second is the back-side
        // link. Swapping them would compile without error.
        pictures[0] = new IdImgLink(frontImageUrl, backImageUrl);
        // The constructor order differs from this method's parameters: links, idNumber,
        // educationImageUrl, userName, then userCode. Because these are all Strings, the compiler
        // would not catch two swapped arguments.
        SubmitIdentificationDataBean postParams = new SubmitIdentificationDataBean(pictures, idNumber, educationImageUrl, userName, userCode);
        // The bean goes through toIdentificationBody, so its field names become the JSON keys. The
        // same IdentificationApi proxy type also serves uploadImage.
        createUploadService().submitIdentification(toIdentificationBody(postParams)).enqueue(new Callback<SubmitIdentificationResponse>() {
            @Override
            public void onResponse(Call<SubmitIdentificationResponse> dataCall, Response<SubmitIdentificationResponse> res) {
                callback.handleResponse(dataCall, res);
            }

            @Override
            public void onFailure(Call<SubmitIdentificationResponse> dataCall, Throwable t) {
                callback.handleFailure(dataCall, t);
            }
        });
    }

    //获取版本信息
    public static void getVersionInfo(final ResultCallback callback) {
        // An empty Integer map serializes to "{}", so this POSTs an empty JSON object rather than
        // no body.
        HashMap<String, Integer> hashMap = new HashMap<String, Integer>();

        createVersionService().getVersionInfo(toIntJsonBody(hashMap)).enqueue(new Callback<VersionInfoResponse>() {
            @Override
            public void onResponse(Call<VersionInfoResponse> dataCall, Response<VersionInfoResponse> res) {
                callback.handleResponse(dataCall, res);
            }

            @Override
            public void onFailure(Call<VersionInfoResponse> dataCall, Throwable t) {
                callback.handleFailure(dataCall, t);
            }
        });
    }

    //获取发布状态
    public static void getPublishStatus(final ResultCallback callback) {
        // This also sends "{}" and uses the same VersionInfoApi as getVersionInfo, through a
        // different endpoint method.
        HashMap<String, Integer> hashMap = new HashMap<String, Integer>();

        createVersionService().getPublishStatus(toIntJsonBody(hashMap)).enqueue(new Callback<PublishStatusResponse>() {
            @Override
            public void onResponse(Call<PublishStatusResponse> dataCall, Response<PublishStatusResponse> res) {
                callback.handleResponse(dataCall, res);
            }

            @Override
            public void onFailure(Call<PublishStatusResponse> dataCall, Throwable t) {
                callback.handleFailure(dataCall, t);
            }
        });
    }

    //获取产品信息
    public static void getProducts(String type, Integer pageno, final ResultCallback callback) {
        // pageno is an Integer object passed straight into the map and written as a JSON number,
        // for example 3 becomes {"pageno":3}.
        Map<String, Integer> param = new HashMap<>();
        param.put("pageno", pageno);
        Call<ProductResponse> productCall = null;
        // The type string picks one of five ProductApi endpoints. A null type throws
        // NullPointerException, since a switch on a null String does. An unrecognised code such as
        // "0005" matches no case and leaves productCall null.
        switch (type) {
            case "0000": {
                // The service proxy and the body are created only inside the matching case, so no
                // Retrofit is built for an unknown type.
                productCall = createProductService().queryProductExhibition(toIntJsonBody(param));
            }
            break;
            case "0001": {
                productCall = createProductService().queryProductExhibition1(toIntJsonBody(param));
            }
            break;
            case "0002": {
                productCall = createProductService().queryProductExhibition2(toIntJsonBody(param));
            }
            break;
            case "0003": {
                productCall = createProductService().queryProductExhibition3(toIntJsonBody(param));
            }
            break;
            case "0004": {
                productCall = createProductService().queryProductExhibition4(toIntJsonBody(param));
            }
            break;
        }
        // When no case matched, nothing is enqueued and the method returns quietly. Neither
        // handleResponse nor handleFailure is ever called, so a caller waiting on the callback
        // gets nothing.
        if (productCall != null) {
            productCall.enqueue(new Callback<ProductResponse>() {
                @Override
                public void onResponse(Call<ProductResponse> dataCall, Response<ProductResponse> res) {
                    callback.handleResponse(dataCall, res);
                }

                @Override
                public void onFailure(Call<ProductResponse> dataCall, Throwable t) {
                    callback.handleFailure(dataCall, t);
                }
            });
        }
    }

    //查看银行信息
    public static void getBankDetails(String userCode, final ResultCallback callback){
        Map<String, String> param = new HashMap<>();
        // From this method on, the bank, card, withdraw and message calls use lower-camel keys
        // such as dfuseBm. The earlier methods use upper-case keys such as DFUSE_BM for the same
        // user code.
        param.put("dfuseBm", userCode);
        createBankService().getUserBankDetails(toJsonBody(param)).enqueue(new Callback<GetUserBankDetailsResponse>() {
            @Override
            public void onResponse(Call<GetUserBankDetailsResponse> dataCall, Response<GetUserBankDetailsResponse> res) {
                callback.handleResponse(dataCall, res);
            }

            @Override
            public void onFailure(Call<GetUserBankDetailsResponse> dataCall, Throwable t) {
                callback.handleFailure(dataCall, t);
            }
        });
    }

    //更新银行信息
    public static void updateBankInfo(String userCode, String userName, String cardNo, String bankName, String cardImg, final ResultCallback callback){
        Map<String, String> param = new HashMap<>();
        // The user code goes under dfuserBm here, while getBankDetails and the card calls send
        // dfuseBm.
        param.put("dfuserBm", userCode);
        param.put("dfuseXm", userName);
        param.put("dfyhkNo", cardNo);
        param.put("dfyhMc", bankName);
        param.put("dfyhkTplink", cardImg);
        // The data goes to the addBankInfo endpoint, so this same call is what sets the bank
        // details.
        createBankService().addBankInfo(toJsonBody(param)).enqueue(new Callback<BankInfoResponse>() {
            @Override
            public void onResponse(Call<BankInfoResponse> dataCall, Response<BankInfoResponse> res) {
                callback.handleResponse(dataCall, res);
            }

            @Override
            public void onFailure(Call<BankInfoResponse> dataCall, Throwable t) {
                callback.handleFailure(dataCall, t);
            }
        });
    }

    //添加银行卡搜索结果
    public static void searchSecondaryCard(String cardNo, final ResultCallback callback){
        Map<String, String> param = new HashMap<>();
        // The card number is sent under the generic key "keywords". The matches come back as
        // AddSecondarySearchResponse.
        param.put("keywords", cardNo);

        createSecondaryService().searchSecondaryCard(toJsonBody(param)).enqueue(new Callback<AddSecondarySearchResponse>() {
            @Override
            public void onResponse(Call<AddSecondarySearchResponse> dataCall, Response<AddSecondarySearchResponse> res) {
                callback.handleResponse(dataCall, res);
            }

            @Override
            public void onFailure(Call<AddSecondarySearchResponse> dataCall, Throwable t) {
                callback.handleFailure(dataCall, t);
            }
        });
    }

    //提交添加银行卡
    public static void submitSecondaryCard(String userCode, String otherUserCode, int messageCode, final ResultCallback callback){
        // The bean is assigned on both branches below, so it is always set before it is
        // serialized.
        AddSecondarySubmitBean postParams;

        // A messageCode of 0 takes the two-argument constructor, so the bean is built without a
        // message code. Any other value is passed on as given.
        if(messageCode != 0) {
            postParams = new AddSecondarySubmitBean(userCode, otherUserCode, messageCode);
        }
        else {
            postParams = new AddSecondarySubmitBean(userCode, otherUserCode);
        }

        // The bean's field names set the JSON keys through toSecondaryBody, so which keys appear
        // depends on what each constructor fills in.
        createSecondaryService().submitSecondaryCard(toSecondaryBody(postParams)).enqueue(new Callback<AddSecondarySubmitResponse>() {
            @Override
            public void onResponse(Call<AddSecondarySubmitResponse> dataCall, Response<AddSecondarySubmitResponse> res) {
                callback.handleResponse(dataCall, res);
            }

            @Override
            public void onFailure(Call<AddSecondarySubmitResponse> dataCall, Throwable t) {
                callback.handleFailure(dataCall, t);
            }
        });
    }

    //获取副卡列表
    public static void getSecondaryCards(String dfuseBm, final ResultCallback callback){
        Map<String, String> param = new HashMap<>();
        // Only the user code is sent, under dfuseBm. The list of cards comes back as
        // SecondaryCardResponse.
        param.put("dfuseBm",dfuseBm);

        createCardService().getSecondaryCardList(toJsonBody(param)).enqueue(new Callback<SecondaryCardResponse>() {
            @Override
            public void onResponse(Call<SecondaryCardResponse> dataCall, Response<SecondaryCardResponse> res) {
                callback.handleResponse(dataCall, res);
            }

            @Override
            public void onFailure(Call<SecondaryCardResponse> dataCall, Throwable t) {
                callback.handleFailure(dataCall, t);
            }
        });
    }

    //获得账户余额
    public static void getAccountBalance(String dfuseBm, final ResultCallback callback){
        Map<String, String> param = new HashMap<>();
        // Both withdraw calls use one WithdrawApi type and send the user code under dfuseBm.
        param.put("dfuseBm", dfuseBm);
        createWithdrawService().getAccountBalance(toJsonBody(param)).enqueue(new Callback<GetAccountBalanceResponse>() {
            @Override
            public void onResponse(Call<GetAccountBalanceResponse> dataCall, Response<GetAccountBalanceResponse> res) {
                callback.handleResponse(dataCall, res);
            }

            @Override
            public void onFailure(Call<GetAccountBalanceResponse> dataCall, Throwable t) {
                callback.handleFailure(dataCall, t);
            }
        });
    }

    //申请提现
    public static void applyWithdraw(String dfuseBm, String dfuseSqje, final ResultCallback callback){
        Map<String, String> param = new HashMap<>();
        param.put("dfuseBm", dfuseBm);
        // The amount is a string sent exactly as given, for example "100.50". Nothing here parses
        // or checks it, so the format and range checks happen on the server.
        param.put("dfuseSqje", dfuseSqje);
        createWithdrawService().applyWithdraw(toJsonBody(param)).enqueue(new Callback<ApplyWithdrawResponse>() {
            @Override
            public void onResponse(Call<ApplyWithdrawResponse> dataCall, Response<ApplyWithdrawResponse> res) {
                callback.handleResponse(dataCall, res);
            }

            @Override
            public void onFailure(Call<ApplyWithdrawResponse> dataCall, Throwable t) {
                callback.handleFailure(dataCall, t);
            }
        });
    }

    //获取用户消息
    public static void getMyMessages(String dfuseBm, final ResultCallback callback){
        Map<String, String> param = new HashMap<>();
        // Only the user code is sent. The messages come back as MyMessageResponse, and
        // agreeOrRejectApply answers them.
        param.put("dfuseBm", dfuseBm);
        createMessageService().getMyMessages(toJsonBody(param)).enqueue(new Callback<MyMessageResponse>() {
            @Override
            public void onResponse(Call<MyMessageResponse> dataCall, Response<MyMessageResponse> res) {
                callback.handleResponse(dataCall, res);
            }

            @Override
            public void onFailure(Call<MyMessageResponse> dataCall, Throwable t) {
                callback.handleFailure(dataCall, t);
            }
        });
    }

    //同意或拒绝申请
    public static void agreeOrRejectApply(int applyerCode, int replyerCode, String replyFlag, int messageCode, final ResultCallback callback){
        // The user codes are ints here, while every other method takes them as Strings. The bean
        // is serialized by Gson from its fields, so field names become the JSON keys.
        MyMessageBean postBean = new MyMessageBean(applyerCode, replyerCode, replyFlag, messageCode);
        // toMessageBody writes the bean's fields as JSON keys, so renaming a MyMessageBean field
        // changes what the server receives.
        createMessageService().agreeOrRejectApply(toMessageBody(postBean)).enqueue(new Callback<AgreeOrRejectApplyResponse>() {
            @Override
            public void onResponse(Call<AgreeOrRejectApplyResponse> dataCall, Response<AgreeOrRejectApplyResponse> res) {
                callback.handleResponse(dataCall, res);
            }

            @Override
            public void onFailure(Call<AgreeOrRejectApplyResponse> dataCall, Throwable t) {
                callback.handleFailure(dataCall, t);
            }
        });
    }

    //获取用户登陆注册服务
    private static LoginRegisterApi createAuthService() {
        // Each create*Service call builds a new Retrofit and a new proxy through createRetrofit,
        // with nothing cached. Every request therefore pays that setup again, but all of them
        // still share httpClient.
        return createRetrofit().create(LoginRegisterApi.class);
    }

    //获取用户业绩服务
    private static UserPerformanceApi createPerformanceService() {
        return createRetrofit().create(UserPerformanceApi.class);
    }

    //获取团队发展记录服务
    private static DevelopmentApi createDevelopService() {
        return createRetrofit().create(DevelopmentApi.class);
    }

    //获取意见反馈服务
    private static FeedbackApi createFeedbackService() {
        return createRetrofit().create(FeedbackApi.class);
    }

    //获取我的参数服务
    private static MineApi createMineService() {
        return createRetrofit().create(MineApi.class);
    }

    //获取更改绑定手机服务
    private static AlterBindingApi createBindingService() {
        return createRetrofit().create(AlterBindingApi.class);
    }

    //获取更改密码服务
    private static ResetPasswordApi createPasswordService() {
        return createRetrofit().create(ResetPasswordApi.class);
    }

    //获取判断手机号是否存在服务
    private static MobileExistApi createMobileService() {
        return createRetrofit().create(MobileExistApi.class);
    }

    //获取用户团队信息服务
    private static UserTeamApi createTeamService() {
        return createRetrofit().create(UserTeamApi.class);
    }

    //获取公告服务
    private static NoticeApi createNoticeService() {
        return createRetrofit().create(NoticeApi.class);
    }

    //获取排行榜服务
    private static SalesRankApi createRankService() {
        return createRetrofit().create(SalesRankApi.class);
    }

    //获取上传身份证及提交身份认证服务
    private static IdentificationApi createUploadService() {
        // IdentificationApi backs both uploadImage and submitIdentification, so uploading the
        // images and submitting the identity data use one service type.
        return createRetrofit().create(IdentificationApi.class);
    }

    //获取用户个人信息服务
    private static UserDataApi createUserService() {
        // UserDataApi backs three methods: getUserData, updateUserPhoto and updateUserInfo.
        return createRetrofit().create(UserDataApi.class);
    }

    //获取二维码服务
    private static ErCodeApi createQrCodeService() {
        return createRetrofit().create(ErCodeApi.class);
    }

    //获取版本信息服务
    private static VersionInfoApi createVersionService() {
        // getVersionInfo and getPublishStatus both get this service and differ only in the
        // endpoint method they call.
        return createRetrofit().create(VersionInfoApi.class);
    }

    //获取产品信息服务
    private static ProductApi createProductService() {
        // ProductApi declares the five query methods that getProducts picks from by type code.
        return createRetrofit().create(ProductApi.class);
    }

    //获取银行信息服务
    private static BankInfoApi createBankService() {
        return createRetrofit().create(BankInfoApi.class);
    }

    //获取新增副卡服务
    private static AddSecondaryCardApi createSecondaryService() {
        return createRetrofit().create(AddSecondaryCardApi.class);
    }

    //获取查询副卡列表服务
    private static SecondaryCardListApi createCardService() {
        return createRetrofit().create(SecondaryCardListApi.class);
    }

    //获取申请提现服务
    private static WithdrawApi createWithdrawService() {
        return createRetrofit().create(WithdrawApi.class);
    }

    //获取我的消息服务
    private static MyMessageApi createMessageService() {
        return createRetrofit().create(MyMessageApi.class);
    }


    //构建Retrofit
    private static Retrofit createRetrofit() {
        // Retrofit rejects a base URL whose path does not end in a slash. It throws
        // IllegalArgumentException here, on the caller's thread, before any request is queued. The
        // converter parses each reply into the response type declared by the service method.
        return new Retrofit.Builder()
                .baseUrl(ServerUrls.remoteBaseUrl)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    //字符串参数格式
    private static RequestBody toJsonBody(Map<String, String> param) {
        // A map such as {DFUSE_BM=abc} becomes {"DFUSE_BM":"abc"}. OkHttp encodes the string with
        // the UTF-8 charset named in the media type.
        return RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), gson.toJson(param));
    }
    //整型
    private static RequestBody toIntJsonBody(Map<String, Integer> param) {
        // Same as toJsonBody, but the values are Integers, so they are written without quotes; an
        // empty map gives "{}".
        return RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), gson.toJson(param));
    }
    //身份认证格式
    private static RequestBody toIdentificationBody(SubmitIdentificationDataBean param) {
        // The image links array becomes a JSON list, and the bean's other fields become top-level
        // keys named after the fields.
        return RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), gson.toJson(param));
    }
    //副卡添加格式
    private static RequestBody toSecondaryBody(AddSecondarySubmitBean param) {
        // Gson writes the fields of whichever constructor built the bean, so the two
        // submitSecondaryCard branches can produce different JSON.
        return RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), gson.toJson(param));
    }
    //我的消息格式
    private static RequestBody toMessageBody(MyMessageBean param) {
        // The int user codes and the message code are written as JSON numbers, and the reply flag
        // as a string.
        return RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), gson.toJson(param));
    }
}
