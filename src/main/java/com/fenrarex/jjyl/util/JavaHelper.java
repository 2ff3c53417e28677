/*
 * Customizes how Umeng push messages are shown and fills two image carousels with Glide. The push
 * handler builds its own notification on "alarm_notification_channel" only on Android 8.0 or
 * later, for a non-null message that plays a sound named "Alarm". Every other message gets the
 * handler's default notification. Each banner method installs an anonymous adapter whose
 * onBindView loads one image per page, stretched to fill the view. The methods are static and
 * share no state.
 */
package com.fenrarex.jjyl.util;

import android.app.Notification;
import android.content.Context;
import android.os.Build;
import android.widget.ImageView;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;
import com.fenrarex.jjyl.R;
import com.fenrarex.jjyl.adapter.HomeServiceOrganBannerImageAdapter;
import com.fenrarex.jjyl.entity.HomeActivityBannerEntity;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.indicator.CircleIndicator;

import java.util.List;

public class JavaHelper {

    public static void UmengNotificationSetting(Context content) {
        // The handler is set on the PushAgent for the given context and is asked for a
        // Notification for each incoming message.
        PushAgent.getInstance(content).setMessageHandler(new UmengMessageHandler() {
            @Override
            public Notification getNotification(Context context, UMessage uMessage) {
                // Notification channel ids only exist from API 26 (O). Older devices and null
                // messages fall through to the default.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && uMessage != null) {
                    if (uMessage.play_sound) {
                        // Putting the literal first keeps a null sound from throwing and sends
                        // that case to the fallback.
                        if ("Alarm".equals(uMessage.sound)) {
                            // Title, text and ticker are copied from the message, and the
                            // timestamp is the moment the notification is built.
                            return new NotificationCompat.Builder(context, "alarm_notification_channel")
                                    .setContentTitle(uMessage.title)
                                    .setContentText(uMessage.text)
                                    .setTicker(uMessage.ticker)
                                    .setWhen(System.currentTimeMillis())
                                    .setSmallIcon(R.mipmap.app_icon_ic)
                                    .build();
                        }
                    }
                }
                // Fallback, for example for a sound-playing message whose sound is anything other
                // than "Alarm".
                return super.getNotification(context, uMessage);
            }
        });
    }

    public static void HomeActivitySetBannerAdapter(Banner banner, List<HomeActivityBannerEntity.HomeActivityBannerEntityItem> bannerList) {
        // The true argument is the banner library's infinite-loop flag.
        banner.setAdapter(new BannerImageAdapter<HomeActivityBannerEntity.HomeActivityBannerEntityItem>(bannerList) {
            @Override
            public void onBindView(BannerImageHolder holder, HomeActivityBannerEntity.HomeActivityBannerEntityItem data, int position, int size) {
                // FIT_XY stretches the image to the view bounds without keeping its aspect ratio.
                holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                // An id of -1 shows the bundled banner_default resource, without rounded corners,
                // instead of the entry's cover.
                if(data.getId()==-1){
                    Glide.with(holder.itemView)
                            .load(R.mipmap.banner_default)
                            .into(holder.imageView);
                }else {
                    // Corners are clipped with a radius of 30 pixels, applied as a bitmap
                    // transformation.
                    Glide.with(holder.itemView)
                            .load(data.getActivityCover())
                            .apply(RequestOptions.bitmapTransform(new RoundedCorners(30)))
                            .into(holder.imageView);
                }
            }
        }, true);
    }

    public static void HomeServiceOrganSetBanner(Banner banner, List<String> bannerImgUrl, int repeat) {
        banner.setAdapter(new HomeServiceOrganBannerImageAdapter<String>(bannerImgUrl, repeat) {
            @Override
            public void onBindView(BannerImageHolder holder, String data, int position, int size) {
                holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                // Each list element is itself the image URL.
                Glide.with(holder.itemView)
                        .load(data)
                        .into(holder.imageView);
            }
        }, true);
        // The indicator is built from the banner's own context after the adapter is set.
        banner.setIndicator(new CircleIndicator(banner.getContext()));
    }

}
