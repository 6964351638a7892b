package app.goods.list

import app.goods.ui.ResourceTask
import layout.ae.goods.data.AECommonResource

/** A load task for one common resource (the item the store's lists wrap). */
typealias CommonResourceItem = ResourceTask<AECommonResource>
