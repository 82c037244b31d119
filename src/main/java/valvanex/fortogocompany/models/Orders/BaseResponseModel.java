/*
 * Common reply shape bound through Gson's SerializedName keys: a Success flag and a Content block
 * of Key, Value and Status strings. A missing Content key leaves content null.
 */
package valvanex.fortogocompany.models.Orders;

import com.google.gson.annotations.SerializedName;

public class BaseResponseModel {
    @SerializedName("Success")
    public boolean success;
    
    @SerializedName("Content")
    public Content content;
    
    public static class Content {
        
        @SerializedName("Key")
        public String key;
        
        @SerializedName("Value")
        public String value;
        
        @SerializedName("Status")
        public String status;
    }
}
