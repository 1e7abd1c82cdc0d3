/*
 * Fields inherited by the response models here: an integer code and a list of orders, each with a
 * command string, a forced-update flag and an update version.
 */
package co.braremex.data.model;

import java.util.ArrayList;

public class CommonBase {

    public int code;
    public ArrayList<Orders> orders;

    public class Orders {
        public String cmd;
        public boolean update_force;
        public String update_ver;
    }

}
