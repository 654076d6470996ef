/*
 * Defines the string constants of the JSON line protocol between the game server and its clients.
 * Every message carries its command name under keys.command, and ClientSession compares that field
 * against the vals constants to choose a listener call. The other keys name the fields each
 * command reads, such as card_id and position. Both sides must use these exact strings, so
 * changing a value changes what goes over the wire.
 */
package com.galrolix.cardgame.backend.command;

public class Commands {

    /**
     * Non-static inner classes, but their static final String fields are compile-time constants,
     * so they are read as Commands.vals.x without any instance.
     */
    public class vals {
        // Commands name
        public static final String get_host_info = "get_host_info";
        public static final String kickout = "kickout";
        public static final String get_cards_info = "get_cards_info";
        /**
         * The field name and its value differ: the value "throw_a_card" is what ClientSession
         * matches.
         */
        public static final String thrown_a_card = "throw_a_card";
        public static final String players_info = "players_info";
        public static final String update_player_info = "update_player_info";
        public static final String res_join = "res_join";
        public static final String res_get_cards_info = "res_get_cards_info";
        public static final String joined = "joined";
        public static final String pickedup_a_center_card = "pickedup_a_center_card";
        public static final String pickedup_a_match_card = "pickedup_a_match_card";
        public static final String player_list = "player_list";
        public static final String deal_again = "deal_again";
        public static final String join = "join";

        // Entities
        public static final String available = "available";
        public static final String success = "success";
        public static final String error = "error";
    }

    public class keys {
        // Commands
        public static final String command = "command";

        // Entities Fields
        public static final String type = "type";
        public static final String message = "message";
        /**
         * The seat number sent with join, read by ClientSession as an int.
         */
        public static final String position = "position";
        public static final String player = "player";
        /**
         * Read as an int for throw_a_card and for both pickup commands.
         */
        public static final String card_id = "card_id";
        public static final String status = "status";
        public static final String ip = "ip";
        public static final String name = "name";
        /**
         * ClientSession reads the join version from exactly this key string.
         */
        public static final String client_verion = "client_verion";
        public static final String player_id = "player_id";
        public static final String players = "players";

        public static final String score = "score";
        public static final String money = "money";
        public static final String match_money = "match_money";

        // Players
        public static final String player_name = "player_name";
        /**
         * Sent only with pickedup_a_match_card, next to card_id.
         */
        public static final String previous_player_id = "previous_player_id";
        public static final String current_playing_id = "current_playing_id";
        public static final String is_human = "is_human";

        // Cards
        public static final String thrown_cards = "thrown_cards";
        public static final String ate_cards = "ate_cards";
        public static final String center_cards = "center_cards";
        public static final String cards = "cards";
        public static final String original_thrown_cards = "original_thrown_cards";
        public static final String rank_list = "rank_list";
        public static final String game_finished = "game_finished";
        public static final String game_finished_by_player_won = "game_finished_by_player_won";
        public static final String best_group_list = "best_group_list";
        public static final String is_matched = "is_matched";

    }
}
