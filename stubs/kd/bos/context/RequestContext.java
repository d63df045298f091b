// Stand-in for the host platform: the current request, with its user.
package kd.bos.context;

import java.util.List;

public class RequestContext {
    private static final RequestContext CURRENT = new RequestContext();
    private long userId = 1L;
    private List<Long> permOrgIds;

    public static RequestContext get() {
        return CURRENT;
    }

    public String getUserId() {
        return String.valueOf(userId);
    }

    public long getCurrUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /** The orgs the current user is permitted; null means all orgs. */
    public List<Long> getPermOrgIds() {
        return permOrgIds;
    }

    public void setPermOrgIds(List<Long> permOrgIds) {
        this.permOrgIds = permOrgIds;
    }
}
