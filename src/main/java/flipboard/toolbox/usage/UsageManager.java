/*
 * Collects usage events and uploads them in deflated batches, keeping a file cache for batches
 * that could not be sent. Each call to submit feeds a serialized subject; the constructor groups
 * events that arrive close together, deflates each group with deflate and passes it to upload.
 * When the network is off or a request fails, upload appends the events to the cache file through
 * addToCache. networkBecameAvailable later reads and deletes that file through getAndEmptyCache
 * and sends its contents along the same deflate-and-upload path. Subclasses supply serialization,
 * the product type and the upload URL, and may override the other getters.
 */
package flipboard.toolbox.usage;

import android.content.Context;
import android.util.Pair;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import flipboard.toolbox.CommonUtils;
import flipboard.toolbox.DisplayUtil;
import flipboard.toolbox.Strings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import rx.Observable;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;

public abstract class UsageManager {
	public static final int GROUPING_TIME = 1000;

	/**
	 * Running total of request plus response body bytes for uploads that got a response; updated
	 * from OkHttp callback threads, hence atomic.
	 */
	public final AtomicLong bytesTransferred = new AtomicLong();

	private final Context context;
	private final OkHttpClient httpClient;
	private final int utcOffsetMinutes;
	private final File usageCacheFile;
	private final SerializedSubject<UsageEvent, UsageEvent> eventBus;
	private boolean china;

	public abstract void serialize(Object obj, OutputStream os);
	public abstract String serialize(Object obj);
	public abstract List<UsageEvent> readValues(InputStream is);
	public abstract UsageEvent.ProductType getProductType();

	/**
	 * Builds a form body of "data=" plus the URL-encoded serialized list, then compresses it with
	 * Strings.deflate; the result is sent with a deflate Content-Encoding header. The list travels
	 * with the bytes so a failed upload can cache the events themselves.
	 */
	Pair<List<UsageEvent>, byte[]> deflate(List<UsageEvent> es) {
		final byte[] raw = Strings.deflate(("data=" + Strings.urlEncode(serialize(es))).getBytes());
		return new Pair<List<UsageEvent>, byte[]>(es, raw);
	}

	public UsageManager(Context context, OkHttpClient httpClient) {
		this.context = context;
		this.httpClient = httpClient;

		china = false;
		final Calendar calendar = Calendar.getInstance();
		// Both offsets are in milliseconds and include daylight saving; for example 3600000 +
		// 3600000 gives 7200000 / 60 / 1000 = 120 minutes.
		utcOffsetMinutes = (calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)) / 60 / 1000;

		usageCacheFile = new File(context.getFilesDir(), "usage-events.json");
		// Serialized so submit can be called from several threads without breaking the subject's
		// one-at-a-time delivery.
		eventBus = new SerializedSubject<>(PublishSubject.<UsageEvent> create());
		// Events submitted close together are grouped and uploaded as one batch
		eventBus.buffer(eventBus.debounce(GROUPING_TIME, TimeUnit.MILLISECONDS))
				.map(new rx.functions.Func1<List<UsageEvent>, Pair<List<UsageEvent>, byte[]>>() {
					@Override
					public Pair<List<UsageEvent>, byte[]> call(List<UsageEvent> usageEvents) {
						return deflate(usageEvents);
					}
				})
				.subscribe(new rx.functions.Action1<Pair<List<UsageEvent>, byte[]>>() {
					@Override
					public void call(Pair<List<UsageEvent>, byte[]> pair) {
						upload(pair.first, pair.second);
					}
				});
	}

	public void submit(UsageEvent event) {
		eventBus.onNext(event);
	}

	void upload(final List<UsageEvent> eventsToSend, final byte[] encodedData) {
		// Skips the network for an empty list, such as one from an empty or missing cache file.
		if (eventsToSend.isEmpty()) {
			return;
		}
		if (isNetworkAvailable()) {
			final Request request = new Request.Builder()
					.url(getUsageUrl())
					.header("Content-Encoding", "deflate")
					.post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded;charset=UTF-8"), encodedData))
					.build();
			httpClient.newCall(request).enqueue(new Callback() {
				@Override
				public void onFailure(Request request, IOException e) {
					// Events must be written to the cache before they are recycled, since
					// recycling them first would leave nothing valid to serialize.
					addToCache(eventsToSend);
					UsageEvent.recycle(eventsToSend);
				}

				@Override
				public void onResponse(Response response) throws IOException {
					if (!response.isSuccessful()) {
						addToCache(eventsToSend);
					}
					// contentLength can be -1 when the length is unknown, so each side is clamped
					// at zero before adding.
					long bytesSent = Math.max(0, response.request().body().contentLength());
					long bytesReceived = Math.max(0, response.body().contentLength());
					bytesTransferred.addAndGet(bytesSent + bytesReceived);

					// Recycled on both success and HTTP failure; an unsuccessful response has
					// already been cached above.
					UsageEvent.recycle(eventsToSend);

					response.body().close();
				}
			});
		} else {
			addToCache(eventsToSend);
			UsageEvent.recycle(eventsToSend);
		}
	}

	/**
	 * Synchronized with getAndEmptyCache so an append cannot interleave with the read-and-delete
	 * of the same file. The file is opened in append mode and each batch ends with a newline; on
	 * IOException the stack trace is printed and those events are not kept.
	 */
	public synchronized void addToCache(List<UsageEvent> events) {
		FileOutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(usageCacheFile, true);
			for (Object event : events) {
				serialize(event, outputStream);
			}
			outputStream.write('\n');
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			CommonUtils.closeQuietly(outputStream);
		}
	}

	/**
	 * Returns an empty list when there is no cache file. The file is deleted only after readValues
	 * returns, so an earlier exception leaves the cached events in place.
	 */
	synchronized List<UsageEvent> getAndEmptyCache() {
		List<UsageEvent> events = Collections.emptyList();
		if (usageCacheFile.exists()) {
			FileInputStream inputStream = null;
			try {
				inputStream = new FileInputStream(usageCacheFile);
				events = readValues(inputStream);
				usageCacheFile.delete();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				CommonUtils.closeQuietly(inputStream);
			}
		}
		return events;
	}

	/**
	 * Defaults to true; subclasses can override it so upload caches events while offline.
	 */
	protected boolean isNetworkAvailable() {
		return true;
	}

	public void networkBecameAvailable() {
		if (isNetworkAvailable()) {
			// The single item only starts the chain, and subscribeOn moves the file read and
			// deflate onto the IO scheduler instead of the caller's thread.
			Observable.just(null).subscribeOn(Schedulers.io())
					.map(new rx.functions.Func1<Object, List<UsageEvent>>() {
						@Override
						public List<UsageEvent> call(Object nothing) {
							return getAndEmptyCache();
						}
					})
					.map(new rx.functions.Func1<List<UsageEvent>, Pair<List<UsageEvent>, byte[]>>() {
						@Override
						public Pair<List<UsageEvent>, byte[]> call(List<UsageEvent> usageEvents) {
							return deflate(usageEvents);
						}
					})
					.subscribe(new rx.functions.Action1<Pair<List<UsageEvent>, byte[]>>() {
						@Override
						public void call(Pair<List<UsageEvent>, byte[]> pair) {
							upload(pair.first, pair.second);
						}
					});
		}
	}

	/**
	 * Identity and environment getters default to null, 0 or false for subclasses to supply; only
	 * the UTC offset and version are computed here.
	 */
	public String getUDID() {
		return null;
	}

	public String getSessionId() {
		return null;
	}

	public int getUserId() {
		return 0;
	}

	public int getUtcOffsetMinutes() {
		return utcOffsetMinutes;
	}

	public String getVersion() {
		return DisplayUtil.getVersionName(context);
	}

	public String getAppMode() {
		return null;
	}

	public String getActivatedVersion() {
		return null;
	}

	public String getRunningExperiments() {
		return null;
	}

	public boolean isChina() {
		return this.china;
	}

	public void setChina(boolean b) {
		this.china = b;
	}

	public String getContentGuideEdition() {
		return null;
	}

	public String getUsageUrl() {
		return null;
	}

	public String getNetworkOperatorName() {
		return null;
	}

	public String getNetwork() {
		return null;
	}
}
