/* Stand-in for the JMessage IM SDK: a custom message's content, a map of string values. */
package cn.jpush.im.android.api.content;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import cn.jpush.im.android.api.enums.ContentType;

public class CustomContent extends MessageContent {
    private final Map<String, String> values;

    public CustomContent(Map<String, String> values) {
        this.values = Collections.unmodifiableMap(new HashMap<>(values));
    }

    public Map<String, String> getAllStringValues() {
        return values;
    }

    @Override
    public ContentType getContentType() {
        return ContentType.custom;
    }
}
