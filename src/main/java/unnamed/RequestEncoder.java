package unnamed;

import com.dorsator.sdk.SDKUtil;

import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

/**
 * Encodes a billing request: the order's params plus this product, channel, price and protocol
 * version, signed with the app key (MD5 of the values sorted by name, each followed by '#', then
 * the key) and form-encoded.
 */
public class RequestEncoder {
	private final String appKey;
	private final Map<String, String> fixed = new TreeMap<String, String>();

	public RequestEncoder(String appKey, String productId, int version, int price, String channelId) {
		this.appKey = appKey == null ? "" : appKey;
		fixed.put("productId", productId == null ? "" : productId);
		fixed.put("channelId", channelId == null ? "" : channelId);
		fixed.put("price", String.valueOf(price));
		fixed.put("v", String.valueOf(version));
	}

	public String encode(Map<String, String> params) throws Exception {
		TreeMap<String, String> all = new TreeMap<String, String>(params);
		all.putAll(fixed);
		StringBuilder plain = new StringBuilder();
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> e : all.entrySet()) {
			plain.append(e.getValue()).append('#');
			form.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8")).append('&');
		}
		return form.append("signature=").append(SDKUtil.md5(plain + appKey)).toString();
	}
}
