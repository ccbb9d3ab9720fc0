/* Stand-in for the AdColony SDK (ad networks are not rebuilt here): called members only. A request fills unless its zone id is empty; a show opens, rewards and closes. */
package com.adcolony.sdk;

public class AdColonyReward
{
}
