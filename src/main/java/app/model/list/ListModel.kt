package app.model.list

import com.drakeet.multitype.MultiTypeAdapter

/**
 * 列表模型：注册了各类条目 ItemViewBinder 的 MultiTypeAdapter，
 * 布局里作为 list 变量，由 ListBindingAdapter 交给 RecyclerView 显示
 */
open class ListModel : MultiTypeAdapter()
