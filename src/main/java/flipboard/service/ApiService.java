package flipboard.service;

import android.util.Pair;

import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import flipboard.activities.FlipboardActivity;
import flipboard.io.NetworkManager;
import flipboard.json.JsonConverterFactory;
import flipboard.json.JsonUtils;
import flipboard.model.CommentaryResult;
import flipboard.model.FeedItem;
import flipboard.model.LengthenURLResponse;
import flipboard.model.ProfileSearchResult;
import flipboard.model.flapresponse.FlipboardBaseResponse;
import flipboard.model.flapresponse.ShortenSectionResponse;
import flipboard.model.flapresponse.ShortenURLResponse;
import flipboard.util.ShortenedLink;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import retrofit.BaseUrl;
import retrofit.Retrofit;
import retrofit.RxJavaCallAdapterFactory;
import rx.Observable;
import rx.functions.Func1;

/**
 * The Retrofit client of the Flap API ({@link FlapNetwork}) and the calls built on it. Requests go
 * to the server of the "server_baseurl" preference; the {uid} of each path is the current user's
 * id, and the standard parameters are added to every request.
 */
public final class ApiService {
    /** Where the server keeps the static files. */
    static final String STATIC_PATH = "v1/static";

    private static FlapNetwork client;

    private ApiService() {
    }

    public static synchronized FlapNetwork getClient() {
        if (client == null) {
            OkHttpClient okHttpClient = NetworkManager.instance.client.clone();
            okHttpClient.interceptors().add(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    return chain.proceed(withUserAndStandardParameters(chain.request()));
                }
            });
            client = new Retrofit.Builder()
                    .baseUrl(new BaseUrl() {
                        @Override
                        public HttpUrl url() {
                            return HttpUrl.parse(Flap.getBaseUrl() + "/");
                        }
                    })
                    .client(okHttpClient)
                    .addConverterFactory(new JsonConverterFactory())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build()
                    .create(FlapNetwork.class);
        }
        return client;
    }

    /**
     * Fills the {uid} of the path and adds the standard parameters, as hand-built Flap URLs have.
     */
    static Request withUserAndStandardParameters(Request request) {
        String url = request.urlString();
        if (!url.startsWith(Flap.getBaseUrl())) {
            return request;
        }
        FlipboardManager manager = FlipboardManager.instance;
        url = url.replace("%7Buid%7D", manager.currentUser.userId);
        String standard = manager.addStandardParameters("").substring(1);
        url += (url.indexOf('?') < 0 ? "?" : "&") + standard;
        return request.newBuilder().url(url).build();
    }

    /**
     * Fetches a static file of the server, in the language and locale of the device.
     */
    public static Observable<retrofit.Response<ResponseBody>> getStaticFile(String fileName, String eTag, String lastModified) {
        Locale locale = Locale.getDefault();
        String localeName = locale.toString();
        return requestStaticFile(fileName, eTag, lastModified, Flap.mapLanguage(locale.getLanguage(), localeName), localeName);
    }

    /**
     * Fetches a file that is the same for every language.
     */
    public static Observable<retrofit.Response<ResponseBody>> fetchPublicURI(String fileName, String eTag, String lastModified) {
        return requestStaticFile(fileName, eTag, lastModified, null, null);
    }

    static Observable<retrofit.Response<ResponseBody>> requestStaticFile(String fileName, final String eTag, final String lastModified,
                                                                               final String language, final String locale) {
        return Observable.just(fileName).map(new Func1<String, retrofit.Response<ResponseBody>>() {
            @Override
            public retrofit.Response<ResponseBody> call(String name) {
                try {
                    return getClient().fetchStaticFile(STATIC_PATH, name, eTag, lastModified, language, locale).execute();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * Fetches a file by its absolute URL, with the cache headers of the copy held.
     */
    public static Observable<Response> getRemoteFile(final String url, final String eTag, final String lastModified) {
        return Observable.just(url).map(new Func1<String, Response>() {
            @Override
            public Response call(String fileUrl) {
                Request.Builder builder = NetworkManager.instance.newRequestBuilder().url(fileUrl);
                if (eTag != null) {
                    builder.header("If-None-Match", eTag);
                }
                if (lastModified != null) {
                    builder.header("If-Modified-Since", lastModified);
                }
                try {
                    return NetworkManager.instance.execute2(builder.build());
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * The short link of a section: the link itself, for sharing.
     */
    public static Observable<String> getShareUrl(FlipboardActivity activity, String sectionId, String title, String imageUrl, boolean createAction) {
        return getShareUrls(activity, sectionId, title, imageUrl, createAction).map(new Func1<Pair<String, String>, String>() {
            @Override
            public String call(Pair<String, String> urls) {
                return urls.first;
            }
        });
    }

    /**
     * The short link and the permalink of a section.
     */
    public static Observable<Pair<String, String>> getShareUrls(FlipboardActivity activity, String sectionId, String title, String imageUrl, boolean createAction) {
        return getClient().shortenSection(sectionId, title, imageUrl, createAction ? "invite" : null)
                .map(new Func1<ShortenSectionResponse, Pair<String, String>>() {
                    @Override
                    public Pair<String, String> call(ShortenSectionResponse response) {
                        if (!response.success || response.result == null) {
                            throw new RuntimeException(response.errormessage);
                        }
                        return new Pair<>(response.result, response.getPermalink());
                    }
                });
    }

    /**
     * The two links of an invite to contribute to a magazine: its invite short link and its
     * permalink, as getShareUrls gives them; the caller words the email around them.
     */
    public static Observable<Pair<String, String>> createMagazineInvite(FlipboardActivity activity, String sectionId, String title, String imageUrl, boolean createAction) {
        return getShareUrls(activity, sectionId, title, imageUrl, createAction);
    }

    /**
     * The short form of the link's URL (its first part).
     */
    public static Observable<String> shorten(ShortenedLink link) {
        return getClient().shortenURL(link.first).map(new Func1<ShortenURLResponse, String>() {
            @Override
            public String call(ShortenURLResponse response) {
                if (!response.success || response.result == null) {
                    throw new RuntimeException(response.errormessage);
                }
                return response.result;
            }
        });
    }

    public static Observable<LengthenURLResponse> lengthenUrl(String url) {
        return getClient().lengthenURL(url);
    }

    /**
     * The item's commentary, set on the item (its observers hear of it); emits the answer's items.
     */
    public static Observable<List<CommentaryResult.Item>> fetchCommentary(final FeedItem item) {
        return getClient().commentary(Collections.singletonList(item.getSocialId())).map(new Func1<CommentaryResult, List<CommentaryResult.Item>>() {
            @Override
            public List<CommentaryResult.Item> call(CommentaryResult result) {
                if (result.items != null) {
                    for (CommentaryResult.Item commentary : result.items) {
                        if (item.getSocialId().equals(commentary.id)) {
                            item.setCommentary(commentary, false);
                        }
                    }
                }
                return result.items;
            }
        });
    }

    /**
     * A page of the item's likes or shares (type); the first page when pageKey is null.
     */
    public static Observable<CommentaryResult> fetchCommentaryPage(String type, String pageKey, FeedItem item) {
        return getClient().fullCommentary(type, pageKey, Collections.singletonList(item.getSocialId()));
    }

    /**
     * Reports a comment on the item in the section.
     */
    public static Observable<FlipboardBaseResponse> report(Section section, FeedItem item, String commentId, String type) {
        return getClient().flagComment(item.getSocialId(), section.tocSection.remoteid, item.sourceURL, type, commentId);
    }

    /**
     * The profiles whose names match the query, for mentions.
     */
    public static Observable<ProfileSearchResult> searchProfiles(String query) {
        return getClient().getPeopleToMention(query).map(new Func1<ResponseBody, ProfileSearchResult>() {
            @Override
            public ProfileSearchResult call(ResponseBody body) {
                try {
                    return JsonUtils.fromJson(body.byteStream(), ProfileSearchResult.class);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }
}
