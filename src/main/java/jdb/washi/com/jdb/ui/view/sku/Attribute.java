/*
 * Backs a TagAdapter: each aliasName entry becomes one tag; FailureAliasName starts empty.
 */
package jdb.washi.com.jdb.ui.view.sku;

import java.util.ArrayList;
import java.util.List;

import jdb.washi.com.jdb.entity.GoodsDescEntitiy;

public class Attribute {
    public List<GoodsDescEntitiy.Attr> aliasName;
    public List<String> FailureAliasName = new ArrayList<>();
}
