// Stand-in for the app's API server: login, session and account endpoints.
package server;

import beidanci.api.model.LoginType;

/**
 * login.do (by user name or email, or as guest), getLoggedInUser.do and getPwd.do.
 */
final class UserEndpoints {
    private UserEndpoints() {
    }

    static void register() {
        ApiServer.route("/login.do", UserEndpoints::login);
        ApiServer.route("/getLoggedInUser.do", request -> ApiServer.ok(request.requireUser().toVo()));
        ApiServer.route("/getPwd.do", UserEndpoints::getPwd);
    }

    /** The user name "guest" logs in as the guest account without a password. */
    private static Object login(ApiServer.Request request) {
        ServerState state = ServerState.get();
        boolean byEmail = LoginType.Email.name().equals(request.param("loginType"));
        ServerState.User user = byEmail ? state.userByEmail(request.param("email"))
                : state.userByName(request.param("userName"));
        if (user == null || user == state.system) {
            return ApiServer.fail(byEmail ? "邮箱不存在" : "用户不存在");
        }
        if (!user.guest && !user.password.equals(request.param("password"))) {
            return ApiServer.fail("密码错误");
        }
        request.startSession(user);
        return ApiServer.ok(null);
    }

    /** The password is "mailed": kept in ServerState.mails. */
    private static Object getPwd(ApiServer.Request request) {
        ServerState state = ServerState.get();
        String email = request.param("email");
        ServerState.User user = email == null ? null : state.userByEmail(email);
        if (user == null) {
            return ApiServer.fail("该邮箱未注册");
        }
        state.mails.add(new ServerState.Mail(user.email, "您的密码是：" + user.password));
        return ApiServer.ok(null);
    }
}
