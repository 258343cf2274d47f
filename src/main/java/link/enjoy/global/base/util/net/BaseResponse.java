package link.enjoy.global.base.util.net;

import com.google.gson.JsonObject;

/**
 * The server's reply envelope: code "1000" means success and data holds the result.
 */
class BaseResponse {
    /**
     * Only getters: the fields are filled by deserialising the reply.
     */
    private String code;
    private String message;
    private JsonObject data;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public JsonObject getData() {
        return data;
    }
}
