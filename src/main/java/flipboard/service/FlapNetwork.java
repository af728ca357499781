/*
 * Declares the app's HTTP API as a Retrofit interface: each method maps one endpoint to a request.
 * Its parameters become path segments, query parameters, headers or form fields. The static-file
 * fetch returns a Retrofit Call for the raw body, and every other method returns an RxJava
 * Observable of a parsed response model. Apart from the static-file path, every URL has a {uid}
 * segment that no parameter here binds. Most URLs are relative, but the shortenWithIntent path
 * starts with a slash.
 */
package flipboard.service;

import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.ResponseBody;

import flipboard.model.CommentaryResult;
import flipboard.model.FLObject;
import flipboard.model.FlapObjectResult;
import flipboard.model.LengthenURLResponse;
import flipboard.model.MagazineListResult;
import flipboard.model.UserInfo;
import flipboard.model.flapresponse.BlockedUsersResponse;
import flipboard.model.flapresponse.CheckUsernameResponse;
import flipboard.model.flapresponse.ContributorsResponse;
import flipboard.model.flapresponse.FlipboardBaseResponse;
import flipboard.model.flapresponse.FlipusResponse;
import flipboard.model.flapresponse.RecommendedMagazinesResponse;
import flipboard.model.flapresponse.ServerTopicPickerResponse;
import flipboard.model.flapresponse.ShortenSectionResponse;
import flipboard.model.flapresponse.ShortenURLResponse;
import flipboard.model.flapresponse.UnreadNotificationsResponse;

import java.util.List;
import java.util.Map;

import retrofit.Call;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.http.QueryMap;

import rx.Observable;

/**
 * Retrofit turns each annotated method into an HTTP request when it is called. Null query, field
 * and header arguments are left out of the request, while a null path argument is rejected.
 */
public interface FlapNetwork {

    /**
     * @param eTag            available etag header from last response for cache-control
     * @param ifModifiedSince available lastModified header from last response for cache-control
     */
    @GET("{path}/{fileName}")
    Call<ResponseBody> fetchStaticFile(@Path("path") String path, @Path("fileName") String fileName,
                                       @Header("If-None-Match") String eTag,
                                       @Header("If-Modified-Since") String ifModifiedSince,
                                       @Query("lang") String lang, @Query("locale") String locale);

    /**
     * The fixed states=user query in the path is kept, and revisions is appended after it, giving
     * states=user&revisions=N.
     */
    @GET("v1/flipboard/userInfo/{uid}?states=user")
    Observable<UserInfo> userInfo(@Query("revisions") int revisions);

    /**
     * Form-encoded POST: the email is sent in the request body, not the URL, and the reply wraps a
     * String result.
     */
    @FormUrlEncoded
    @POST("v1/flipboard/updateEmail/{uid}")
    Observable<FlapObjectResult<String>> updateEmail(@Field("email") String email);

    /**
     * The username goes in the query string. Whether it is free is reported in
     * CheckUsernameResponse, not by the HTTP status.
     */
    @GET("v1/flipboard/checkUsername/{uid}")
    Observable<CheckUsernameResponse> checkUsernameAvailability(@Query("username") String username);

    /**
     * The raw FlapObjectResult carries no typed payload, so callers can only inspect its generic
     * fields.
     */
    @GET("v1/flipboard/authorizeToken/{uid}")
    Observable<FlapObjectResult> authorizeToken(@Query("token") String token);

    @GET("v1/social/follow/{uid}")
    Observable<FlapObjectResult> follow(@Query("serviceUserid") List<String> user,
                                        @Query("service") String service,
                                        @Query("username") String username);

    /**
     * Same parameter shape as follow, sent to the unfollow endpoint.
     */
    @GET("v1/social/unfollow/{uid}")
    Observable<FlapObjectResult> unfollow(@Query("serviceUserid") List<String> user,
                                          @Query("service") String service,
                                          @Query("username") String username);

    /**
     * Unlike follow and unfollow, block takes no username.
     */
    @GET("v1/social/block/{uid}")
    Observable<FlapObjectResult> block(@Query("serviceUserid") List<String> user,
                                       @Query("service") String service);

    /**
     * Mirrors block with the same repeated serviceUserid list.
     */
    @GET("v1/social/unblock/{uid}")
    Observable<FlapObjectResult> unblock(@Query("serviceUserid") List<String> user,
                                         @Query("service") String service);

    /**
     * Same endpoint as follow, but with a single id and no username query.
     */
    @GET("v1/social/follow/{uid}")
    Observable<FlapObjectResult> followFlipboard(@Query("serviceUserid") String user,
                                                 @Query("service") String service);

    /**
     * The ts long and the undo boolean are sent as text, e.g. undo=true, which reverses an earlier
     * preference for the same type and entity.
     */
    @GET("v1/flipboard/negativePreferences/{uid}")
    Observable<FlapObjectResult> negativePreferences(@Query("type") String type,
                                                     @Query("entity") String entity,
                                                     @Query("context") String context,
                                                     @Query("ts") long time,
                                                     @Query("undo") boolean undo);

    /**
     * Same parameters as negativePreferences, sent to the positive endpoint.
     */
    @GET("v1/flipboard/positivePreferences/{uid}")
    Observable<FlapObjectResult> positivePreferences(@Query("type") String type,
                                                     @Query("entity") String entity,
                                                     @Query("context") String context,
                                                     @Query("ts") long time,
                                                     @Query("undo") boolean undo);

    /**
     * Sends privateProfile=true or false as a form field. The response is the full updated
     * UserInfo rather than a status object.
     */
    @FormUrlEncoded
    @POST("v1/flipboard/updateAccountProfile/{uid}") Observable<UserInfo> updateUserProfilePrivacy(@Field("privateProfile") boolean isPrivate);

    /**
     * Returns the users blocked on the named service.
     */
    @GET("v1/social/blocks/{uid}") Observable<BlockedUsersResponse> blocks(@Query(value = "service") String service);

    /**
     * Registers a push registration id. Passing null drops the registrationId parameter entirely.
     */
    @GET("v1/social/registerNotification/{uid}") Observable<FlapObjectResult> registerNotificationToken(@Query(value = "registrationId") String token);

    /**
     * Unregisters the same kind of registration id used by registerNotificationToken.
     */
    @GET("v1/social/unregisterNotification/{uid}") Observable<FlapObjectResult> unregisterNotificationToken(@Query(value = "registrationId") String token);

    /**
     * The Java parameter typeNotCategory is sent as the query key type, and commentId as
     * commentid.
     */
    @GET("v1/social/flagItem/{uid}") Observable<FlipboardBaseResponse> flagComment(@Query("oid") String oid,
                                                                                   @Query("section") String section,
                                                                                   @Query("url") String url,
                                                                                   @Query("type") String typeNotCategory,
                                                                                   @Query("commentid") String commentId);

    /**
     * All four values are form fields in the POST body. A null title or imageUrl is simply
     * omitted.
     */
    @FormUrlEncoded
    @POST("v1/social/shortenSection/{uid}") Observable<ShortenSectionResponse> shortenSection(@Field("sectionid") String sectionId,
                                                                                              @Field("title") String title,
                                                                                              @Field("imageUrl") String imageUrl,
                                                                                              @Field("createAction") String createAction);

    /**
     * picker and limit are sent as text, e.g. picker=true&limit=20.
     */
    @GET("v1/social/recommendedTopics/{uid}") Observable<ServerTopicPickerResponse> getRecommendedTopics(@Query("picker") boolean picker,
                                                                                                         @Query("limit") int limit);

    /**
     * Each topic id becomes its own remoteIds parameter. count is sent once for the whole request.
     */
    @GET("v1/social/multiRecommendedMagazines/{uid}") Observable<RecommendedMagazinesResponse> getRecommendedMagazinesForTopics(@Query("count") int count,
                                                                                                                                 @Query("remoteIds") List<String> topicIds);

    /**
     * The fixed categories and see_more queries come from the path, and q is appended. The body
     * comes back unparsed as ResponseBody, so callers must read and close it.
     */
    @GET("v1/social/sectionSearch/{uid}?categories=medium2&see_more=profile") Observable<ResponseBody> getPeopleToMention(@Query("q") String query);

    /**
     * Lists magazines where the given user is a contributor.
     */
    @GET("v1/curator/contributorMagazines/{uid}") Observable<MagazineListResult> getContributorMagazines(@Query("contributorid") String userId);

    /**
     * Lists magazines owned by the given user, parsed into the same result type as
     * getContributorMagazines.
     */
    @GET("v1/curator/magazines/{uid}") Observable<MagazineListResult> getUserMagazines(@Query("ownerid") String userId);

    /**
     * Returns the contributors of the magazine identified by sectionid.
     */
    @GET("v1/curator/magazineContributors/{uid}") Observable<ContributorsResponse> magazineContributors(@Query("sectionid") String magazineId);

    /**
     * inviteToken is optional in the request: passing null leaves it out.
     */
    @GET("v1/curator/removeSelfAsContributor/{uid}") Observable<FlapObjectResult> removeSelfAsContributor(@Query("target") String magazineTarget,
                                                                                                       @Query("inviteToken") String inviteToken);

    /**
     * The long URL is posted as a form field, so it needs no query escaping by the caller.
     */
    @FormUrlEncoded
    @POST("v1/social/shortenURL/{uid}") Observable<ShortenURLResponse> shortenURL(@Field("url") String url);

    /**
     * The service name goes in the form body even though only one value is sent.
     */
    @FormUrlEncoded
    @POST("v1/social/unreadCount/{uid}") Observable<UnreadNotificationsResponse> getUnreadCount(@Field("service") String paramService);

    /**
     * The article URL is sent as the url query parameter and is percent-encoded by Retrofit.
     */
    @GET("v1/content/flipus/{uid}") Observable<FlipusResponse> flipus(@Query("url") String article);

    /**
     * There is no form encoding here. The RequestBody is sent as-is with its own content type,
     * while the dimensions and reserved travel in the query string.
     */
    @POST("v1/social/imageURL/{uid}") Observable<FlapObjectResult<String>> uploadImage(@Query("width") int width, @Query("height") int height, @Query("reserved") String reserved, @Body RequestBody requestBody);

    /**
     * The inverse of shortenURL, with the same form-field shape.
     */
    @FormUrlEncoded
    @POST("v1/social/lengthenURL/{uid}") Observable<LengthenURLResponse> lengthenURL(@Field("url") String url);

    /**
     * Each target becomes its own target field, and each attachment is converted to a string and
     * sent as a repeated link field. Passing no attachments sends no link field.
     */
    @FormUrlEncoded
    @POST("v1/social/compose/{uid}") Observable<FlapObjectResult<String>> compose(@Field("message") String message,
                                                                                  @Field("service") String service,
                                                                                  @Field("url") String url,
                                                                                  @Field("sectionid") String sectionid,
                                                                                  @Field("target") List<String> targets,
                                                                                  @Field("link") FLObject... attachments);

    /**
     * The section is sent as the form key target, not section.
     */
    @FormUrlEncoded
    @POST("v1/social/replyRemove/{uid}") Observable<FlapObjectResult<FLObject>> removeComment(@Field("oid") String oid,
                                                                                               @Field("target") String section);

    /**
     * Varargs attachments behave as in compose: one link field per FLObject, or none when the
     * array is empty.
     */
    @FormUrlEncoded
    @POST("v1/social/reply/{uid}") Observable<FlapObjectResult<FLObject>> comment(@Field("oid") String oid,
                                                                  @Field("text") String message,
                                                                  @Field("link") FLObject... attachments);

    /**
     * Each oid in the list is a separate oid query parameter, so several items' commentary is
     * requested in one call.
     */
    @GET("v1/social/commentary/{uid}") Observable<CommentaryResult> commentary(@Query("oid") List<String> adapterRequest);

    /**
     * type picks the endpoint segment, e.g. "commentary" gives v1/social/commentary/{uid}. A null
     * pageKey omits paging.
     */
    @GET("v1/social/{type}/{uid}") Observable<CommentaryResult> fullCommentary(@Path("type") String type,
                                                                               @Query("pageKey") String paginationKey,
                                                                               @Query("oid") List<String> oids);

    /**
     * The leading slash makes this path resolve from the host root instead of under the base URL's
     * path. Each metaData entry is added as a query parameter, while the other values go in the
     * form body.
     */
    @FormUrlEncoded
    @POST("/v1/social/shortenWithIntent/{uid}") Observable<ShortenURLResponse> shortenWithIntent(@Field("intent") String intent,
                                                                                                @Field("remoteid") String remoteId,
                                                                    @Field("url") String url,
                                                                                                @Field("oid") String commentId,
                                 @QueryMap Map<String, String> metaData);
}
