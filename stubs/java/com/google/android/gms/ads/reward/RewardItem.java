// Stand-in for AdMob's reward (ad service not served): what a watched video earns; the app reads nothing from it.
package com.google.android.gms.ads.reward;

public class RewardItem {
}
