/*
 * Named list type for field admin objects that adds nothing to ArrayList.
 */
package com.valrevex.drv6tools.common.admin;

import java.util.ArrayList;

public class drFieldAdminObjects extends ArrayList<drFieldAdminObject>  {
}
