package newsdk.base;

/**
 * A permission result carried in one Message: the request code, the permissions and their grants.
 */
public class InterfaceBean {
    private int requestCode;
    private String[] permissions;
    /**
     * Parallel to permissions: entry i is the grant for permissions[i]. The getters return the
     * stored arrays, not copies.
     */
    private int[] grantResults;

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public String[] getPermissions() {
        return permissions;
    }

    public void setPermissions(String[] permissions) {
        this.permissions = permissions;
    }

    public int[] getGrantResults() {
        return grantResults;
    }

    public void setGrantResults(int[] grantResults) {
        this.grantResults = grantResults;
    }
}
