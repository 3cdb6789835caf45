package unnamed;

public class RequestEncoder {
	public RequestEncoder(String appKey, String productId, int version, int price, String channelId) {
	}
}
