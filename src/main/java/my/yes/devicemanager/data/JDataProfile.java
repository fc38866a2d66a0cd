/*
 * Public-field data holder for one profile; is_selected and is_default are ints, not booleans.
 */
package my.yes.devicemanager.data;

public class JDataProfile {
    public int is_selected;
    public String name;
    public String apn;
    public String ip_version;
    public String user;
    public String password;
    public String auth_type;
    public int is_default;
}
