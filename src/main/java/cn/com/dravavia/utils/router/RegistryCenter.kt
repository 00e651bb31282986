/*
 * Routes string paths to handlers through a tree of TreeNode objects rooted in topRouters.
 * Registration normalizes a path, builds its nodes through RouterUtil and binds the handler at the
 * last node, either directly or from annotated methods of an IRouter. request wraps params and
 * headers in a BullContext, and doNext walks the tree one segment at a time. On the way each node
 * can veto the request; the walk fills placeholder values and ends in the leaf handler or a
 * NOT_FOUND failure.
 */
package cn.com.dravavia.utils.router

import cn.com.dravavia.utils.log.GNSmartLog
import cn.com.dravavia.utils.router.annotation.BullMethod
import cn.com.dravavia.utils.router.bean.BullContext
import cn.com.dravavia.utils.router.bean.BullRequest
import cn.com.dravavia.utils.router.bean.BullResult
import cn.com.dravavia.utils.router.bean.Controller
import cn.com.dravavia.utils.router.bean.TreeNode
import cn.com.dravavia.utils.router.dao.BullHandler
import cn.com.dravavia.utils.router.dao.IRouter
import cn.com.dravavia.utils.router.dao.RouterGroup
import cn.com.dravavia.utils.router.utils.RouterUtil

import kotlin.jvm.JvmStatic

object RegistryCenter {
    const val TAG = "[router]"

    /**
     * Its handler is the first interceptor that every request meets. It only logs the path and
     * returns false, so it never blocks.
     */
    private val topRouters: TreeNode by lazy {
        TreeNode(
            "root",
            HashMap(),
            { bullContext -> GNSmartLog.d(TAG, "请求地址:" + bullContext.request.path);false }
        )
    }

    @JvmStatic
    fun registerRouter(path: String, bullHandler: BullHandler) {
        // An empty path is ignored without any error.
        if (path.isEmpty()) return
        val realPath = RouterUtil.getRealPath(path)
        // registerPath returns the node that ends the path. The full path stored on it is what
        // doNext later splits to name placeholder values.
        val node = RouterUtil.registerPath(topRouters, realPath, bullHandler)
        //为指针节点绑定地址
        node.path = realPath
    }

    @JvmStatic
    fun registerRouter(router: IRouter) {
        // declaredMethods lists only methods declared in the router's own class, so annotated
        // methods inherited from a superclass are not registered.
        val methods = router::class.java.declaredMethods
        for (method in methods) {
            // Methods without BullMethod are skipped. Example: getPath() "user" plus annotation
            // path "/info" gives "user//info", which the replace turns into "user/info".
            try {
                //获取方法上的注解
                val bullRouter: BullMethod = method.getAnnotation(BullMethod::class.java)
                    ?: continue
                //组装地址
                val path: String =
                    (router.getPath() + "/" + bullRouter.path).replace("//", "/", false)
                //注册到路由器
                registerRouter(path, Controller(router, method))
            } catch (e: NullPointerException) {
                // A NullPointerException from one method is printed, and the loop goes on with the
                // remaining methods.
                e.printStackTrace()
            }
        }
    }

    @JvmStatic
    private fun registerGroup(group: RouterGroup) {
        val realPath = RouterUtil.getRealPath(group.getRouterNode().name)
        RouterUtil.registerPath(topRouters, realPath, group)
    }

    /**
     * 请求路由地址执行逻辑
     *
     * @param path
     * @param param
     * @param config
     * @param result
     */
    @JvmStatic
    fun request(
        path: String,
        param: HashMap<String, *>,
        config: HashMap<String, *>,
        result: BullResult
    ) {
        val realPath = RouterUtil.getRealPath(path)
        // config becomes the request header and param its parameters. Placeholder values found in
        // doNext are later added to both.
        val request = BullRequest.Build(realPath).setHeader(config).setParam(param).create()
        val context = BullContext(request, result)
        // Results and failures are reported through result inside the context; nothing is returned
        // here.
        doNext(topRouters, realPath, context)
    }

    /**
     * Recursive walk: root is the node reached so far and path is the part not yet used. For
     * "user/info", the root interceptor runs and "user" is looked up with "info" left. Then the
     * user node's handler runs as an interceptor, and "info" is found as the leaf.
     */
    private fun doNext(root: TreeNode, path: String, context: BullContext) {
        //执行拦截器
        if (root.handler?.action(context) == true) return //流程被拦截
        //获取下下一级节点地址
        val index = path.indexOf("/")
        // With no slash, or a slash at index 0, the whole remaining path is taken as the node
        // name.
        val nodeName: String = if (index <= 0) path else path.substring(0, index)
        val node = RouterUtil.getNode(root, nodeName)
        if (node == null) {
            // An unknown segment ends the walk with NOT_FOUND, so no later node or leaf handler is
            // reached.
            context.fail(BullContext.ERROR.NOT_FOUND)
            return
        }

        if (node.isPlaceholder) {
            // A placeholder node receives the whole remaining path, not just the current segment.
            context.request.putPlaceholder(path)
        }

        // On the last segment the leaf's handler is called directly, never as an interceptor, and
        // its return value is ignored.
        if (index < 0) {
            node.path.split("/").forEach {
                if (RouterUtil.isPlaceholder(it)) {
                    val value: String = context.request.placeholder
                    // Placeholder names lose their first and last characters. The stored
                    // placeholder value is written under that name to both param and header.
                    context.request.param.put(it.substring(1, it.lastIndex), value)
                    context.request.header.put(it.substring(1, it.lastIndex), value)
                }
            }
            //到达最终地址
            node.handler?.action(context)
            return
        }

        val newPath: String = path.substring(index + 1)

        doNext(node, newPath, context)

    }
}
