/*
 * Turns a push notification's extras into a typed RemoteNotificationInfo kept on a shared handler.
 * handleNotification parses the JSON under JPushInterface.EXTRA_EXTRA, maps its "cmd" to a
 * NotificationCMD and builds the matching subclass: a news info with a timestamp, a page-index
 * info or an embedded-URL info. Anything that fails to parse or builds nothing becomes a plain
 * CMD_7D_NOT_OPEN info. On first launch the result goes to launchInfo. Otherwise it goes to info,
 * and a changed news timestamp is copied into the user session and announced through
 * MyNotificationManager.
 */
package com.dranefen.kaidianbao.notification;

import android.content.Context;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.dranefen.kaidianbao.constant.NotificationKeys;
import com.dranefen.kaidianbao.enums.NewsType;
import com.dranefen.kaidianbao.enums.NotificationCMD;
import com.dranefen.kaidianbao.helper.JsonHelper;
import com.dranefen.kaidianbao.preference.Workspace;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteNotificationHandler
{
    /**
     * Base type holding only the command; subclasses pass a fixed or derived command to this
     * constructor and add their own payload.
     */
    static public class RemoteNotificationInfo
    {
        private NotificationCMD _cmd;

        public RemoteNotificationInfo(NotificationCMD cmd)
        {
            _cmd = cmd;
        }

        public NotificationCMD cmd()
        {
            return _cmd;
        }
    }

    /**
     * Always carries CMD_EXTRA_PRODUCT_N; handleNotification builds it only when the parsed "N" is
     * zero or greater.
     */
    static public class GoodsGotoRemoteNotificationInfo extends RemoteNotificationInfo
    {
        private int _pageIndex;

        public GoodsGotoRemoteNotificationInfo(int pageIndex)
        {
            super(NotificationCMD.CMD_EXTRA_PRODUCT_N);
            _pageIndex = pageIndex;
        }

        public int pageIndex()
        {
            return _pageIndex;
        }
    }

    static public class EmbedURLRemoteNotificationInfo extends RemoteNotificationInfo
    {
        private String _url;

        public EmbedURLRemoteNotificationInfo(String url)
        {
            super(NotificationCMD.CMD_EXTRA_PRODUCT_BROWSER);
            _url = url;
        }

        public String url()
        {
            return _url;
        }
    }

    static public class NewsRemoteNotificationInfo extends RemoteNotificationInfo
    {
        /**
         * Static so it can run inside the super(...) argument. Payment-made and shipment both map
         * to CMD_ORDER_PAYMENTMADE, so only newsType() tells them apart; any other type yields a
         * null cmd.
         */
        private static NotificationCMD newsType2Cmd(NewsType newsType)
        {
            NotificationCMD cmd = null;
            switch (newsType) {
            case NT_MINE_CHECKUPDATE:
                cmd = NotificationCMD.CMD_NEW_VERSION;
                break;
            case NT_ORDER_PAYMENTDUE:
                cmd = NotificationCMD.CMD_ORDER_PAYMENTDUE;
                break;
            case NT_ORDER_PAYMENTMADE:
            case NT_ORDER_SHIPMENTS:
                cmd = NotificationCMD.CMD_ORDER_PAYMENTMADE;
                break;
            default:
                break;
            }
            return cmd;
        }

        private NewsType	_newsType;
        private long		_timeStamp;

        public NewsRemoteNotificationInfo(NewsType newsType, long timeStamp)
        {
            super(newsType2Cmd(newsType));
            _newsType = newsType;
            _timeStamp = timeStamp;
        }

        public NewsType newsType()
        {
            return _newsType;
        }

        public long timeStamp()
        {
            return _timeStamp;
        }
    }

    static public RemoteNotificationHandler handler;
    /**
     * Creates the shared instance when the class loads; the public constructor still allows
     * separate instances that would not share launchInfo or info.
     */
    static
    {
        handler = new RemoteNotificationHandler();
    }

    /**
     * After each handleNotification call exactly one of launchInfo and info is non-null, chosen by
     * firstLaunch.
     */
    public RemoteNotificationInfo	launchInfo;
    public RemoteNotificationInfo	info;

    public RemoteNotificationHandler()
    {
    }

    public void handleNotification(Context context, Bundle bundle, boolean firstLaunch)
    {
        // Local result that shadows the info field, which is why the field is written as this.info
        // further down.
        RemoteNotificationInfo info = null;
        try {
            JSONObject extra = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
            // -1 is the default handed to getStringAsInt; a null from createCMD skips the switch,
            // so the fallback info is used.
            NotificationCMD cmd = NotificationCMD.createCMD(JsonHelper.getStringAsInt(extra, "cmd", -1));
            if(cmd != null) {
				switch (cmd) {
				case CMD_NEW_VERSION: {
					int updatetime = JsonHelper.getStringAsInt(extra, "up", 0);
					info = new NewsRemoteNotificationInfo(NewsType.NT_MINE_CHECKUPDATE, updatetime);
				}
					break;
				case CMD_ORDER_PAYMENTDUE: {
					int orderTime = JsonHelper.getStringAsInt(extra, "Or", 0);
					info = new NewsRemoteNotificationInfo(NewsType.NT_ORDER_PAYMENTDUE, orderTime);
				}
					break;
				case CMD_ORDER_PAYMENTMADE: {
					// "noPay" present means a shipment notice, otherwise a payment notice
					if (JsonHelper.hasNonNull(extra, "noPay")) {
						int shipmentTime = JsonHelper.getStringAsInt(extra, "noPay", 0);
						info = new NewsRemoteNotificationInfo(NewsType.NT_ORDER_SHIPMENTS, shipmentTime);
					}
					else {
						int paymentTime = JsonHelper.getStringAsInt(extra, "Pay", 0);
						info = new NewsRemoteNotificationInfo(NewsType.NT_ORDER_PAYMENTMADE, paymentTime);
					}
				}
					break;
				case CMD_EXTRA_PRODUCT_N: {
					int N = JsonHelper.getStringAsInt(extra, "N", -1);
					// A value below 0, such as the -1 default, builds nothing and leads to the
					// CMD_7D_NOT_OPEN fallback; N = 3 gives pageIndex 3.
					if (N >= 0) {
						info = new GoodsGotoRemoteNotificationInfo(N);
					}
				}
					break;
				case CMD_EXTRA_PRODUCT_BROWSER: {
					String url = JsonHelper.getString(extra, "URL", "");
					if (!url.isEmpty()) {
						info = new EmbedURLRemoteNotificationInfo(url);
					}
				}
					break;
				default:
					break;
				}
			}
		} catch (JSONException e) {
			// Errors are only printed; info stays null, so the fallback below still yields a
			// result.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (info == null) {
			info = new RemoteNotificationInfo(NotificationCMD.CMD_7D_NOT_OPEN);
		}
		// On first launch the info is only parked in launchInfo, and the session timestamps are
		// left untouched.
		if (firstLaunch) {
			launchInfo = info;
			this.info = null;
		} else {
			this.info = info;
			launchInfo = null;
			if((this.info instanceof NewsRemoteNotificationInfo) && (Workspace.userSession() != null)) {
				NewsRemoteNotificationInfo newsInfo = (NewsRemoteNotificationInfo)this.info;
				switch (newsInfo.newsType()) {
				case NT_MINE_CHECKUPDATE:
					// Posts only when the timestamp changes: with updatetime 100, a repeat notice
					// with up=100 posts nothing, while up=120 stores 120 and posts news once.
					if (Workspace.userSession().updatetime != newsInfo.timeStamp()) {
						Workspace.userSession().updatetime = newsInfo.timeStamp();
						MyNotificationManager.manager
								.postNotification(NotificationKeys.news);
					}
					break;
				case NT_ORDER_PAYMENTDUE:
					if (Workspace.userSession().ordertime != newsInfo.timeStamp()) {
						Workspace.userSession().ordertime = newsInfo.timeStamp();
						MyNotificationManager.manager
								.postNotification(NotificationKeys.news);
					}
					break;
				case NT_ORDER_PAYMENTMADE:
					// Payment and shipment share one cmd but update separate session fields, split
					// by the noPay check above.
					if (Workspace.userSession().paymenttime != newsInfo.timeStamp()) {
						Workspace.userSession().paymenttime = newsInfo.timeStamp();
						MyNotificationManager.manager
								.postNotification(NotificationKeys.news);
					}
					break;
				case NT_ORDER_SHIPMENTS:
					if (Workspace.userSession().shipmenttime != newsInfo.timeStamp()) {
						Workspace.userSession().shipmenttime = newsInfo.timeStamp();
						MyNotificationManager.manager.postNotification(NotificationKeys.news);
					}
					break;
				default:
					break;
				}
			}
		}
	}
}
