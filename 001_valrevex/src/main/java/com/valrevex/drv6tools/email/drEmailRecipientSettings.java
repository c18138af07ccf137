/*
 * Plain list type used for the to, cc and bcc entries of drSendEmailSettings.
 */
package com.valrevex.drv6tools.email;

import java.util.ArrayList;

public class drEmailRecipientSettings extends ArrayList<drEmailRecipientSetting> {
}
