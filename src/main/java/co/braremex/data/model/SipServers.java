/*
 * Response whose row wraps a list of sipServers entries, each holding only a domain string.
 */
package co.braremex.data.model;

import java.util.ArrayList;

public class SipServers extends CommonBase {
    public Row row;

    public class Row {
        public ArrayList<sipServers> sip_servers;
    }

    public class sipServers {
        public String domain;
    }

}
