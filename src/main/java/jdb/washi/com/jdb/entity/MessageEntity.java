/*
 * Response whose data is a list of Message records; crdate is a long and is_view an int.
 */
package jdb.washi.com.jdb.entity;

import java.util.List;

public class MessageEntity extends BaseEntity<List<MessageEntity.Message>> {

    public static class Message {

        public String id;
        public long crdate;
        public String title;
        public int is_view;
        public String content;
    }
}
