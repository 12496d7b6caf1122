// Part of the test backend replacement: a failed request, answered with its status and a short message in Chinese.
package net.briverix.server;

class HttpError extends RuntimeException {
    final int status;

    HttpError(int status, String message) {
        super(message);
        this.status = status;
    }

    static HttpError notFound() {
        return new HttpError(404, "未找到");
    }

    static HttpError badRequest(String message) {
        return new HttpError(400, message);
    }
}
