// Stand-in for the Adobe Creative SDK client credentials interface, which can't be had here: the
// application implements it; nothing here reads the values.
package com.adobe.creativesdk.aviary;

public interface IAviaryClientCredentials {

    String getClientID();

    String getClientSecret();

    String getBillingKey();
}
