/*
 * Fetches a page of a follow list from the endpoint tied to the chosen list type. configure fills
 * the public fields and enqueues the request. perform runs on the background executor, hashes any
 * email ids, builds the URL and passes it to Flap.sendObjectRequest.
 */
package flipboard.service;

import flipboard.model.FLObject;
import flipboard.toolbox.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Requests the follow list from the endpoint of the given follow list type.
 */
public final class FollowListRequest extends FlapRequest {

    public Flap.FollowListType followListType;
    public String pageKey;
    public String serviceUserId;
    public List<String> serviceUserIds;
    /**
     * Default service, kept when configure receives a blank service.
     */
    public String service = "flipboard";
    public boolean showStaffPicks;
    public FlapCallback<FLObject> callback;

    final Flap flap;

    public FollowListRequest(Flap flap, User user) {
        super(user);
        this.flap = flap;
    }

    @Override
    protected final void perform() {
        // Without serviceUserIds, the email parameter is given a null list.
        List<String> shaEmailList = null;
        if (serviceUserIds != null) {
            shaEmailList = new ArrayList<String>();
            for (String email : serviceUserIds) {
                shaEmailList.add(CommonUtils.sha1(email.toLowerCase(Locale.ROOT) + "friend"));
            }
        }

        String url = flap.createUrl(followListType.endpoint, user, "pageKey", pageKey, "service", service, "serviceUserid", serviceUserId, "email", shaEmailList, "showStaffPicks", showStaffPicks);
        Flap.log.info("flap.followList: url=%s", url);
        Flap.sendObjectRequest(callback, url);
    }

    /**
     * serviceUserIds is not set here. If emails are to be sent, it must be assigned on the request
     * before this call, because this call already enqueues.
     */
    public static void configure(FollowListRequest request, String serviceUserId, String pageKey, Flap.FollowListType followListType, boolean showStaffPicks, String service, FlapCallback callback) {
        request.serviceUserId = serviceUserId;
        request.pageKey = pageKey;
        request.followListType = followListType;
        request.showStaffPicks = showStaffPicks;
        if (!CommonUtils.isBlank(service)) {
            request.service = service;
        }
        request.callback = callback;
        request.enqueue();
    }
}
