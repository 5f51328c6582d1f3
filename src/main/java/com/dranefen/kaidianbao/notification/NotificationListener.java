/*
 * Callback receiving a name plus a Notification carrying two Object slots and three int slots.
 */
package com.dranefen.kaidianbao.notification;

public interface NotificationListener
{
    static public class Notification
    {
        public Object	object;
        public int		arg;
        
        public Object	object1;
        public int		arg1;
        public int		arg2;
    }

    public void onNotification(String name, Notification notification);

}
