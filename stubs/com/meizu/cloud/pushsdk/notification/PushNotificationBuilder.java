// Stand-in for the push SDK's notification settings handed to every notification builder (the SDK
// is not rebuilt here); the app's builders read nothing from it.
package com.meizu.cloud.pushsdk.notification;

public class PushNotificationBuilder {
}
