// Part of the test backend replacement: a failed request, answered with its status and reason.
package net.briverix.server;

class HttpError extends RuntimeException {
    final int status;

    HttpError(int status, String reason) {
        super(reason);
        this.status = status;
    }

    static HttpError notFound() {
        return new HttpError(404, "Not Found");
    }

    static HttpError badRequest(String reason) {
        return new HttpError(400, reason);
    }
}
