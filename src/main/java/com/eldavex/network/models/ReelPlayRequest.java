/*
 * Builds the list of play ids for a reel request, either from given ids or from a reel's existing
 * plays followed by new ones.
 */
package com.eldavex.network.models;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReelPlayRequest {
    public List<Integer> plays;

    public ReelPlayRequest(Integer... playsToAdd){
        // Arrays.asList gives a fixed-size list backed by the arguments, so adding to plays later
        // throws.
        this.plays = Arrays.asList(playsToAdd);
    }

    public ReelPlayRequest(List<Integer> playsToAdd) {
        this.plays = playsToAdd;
    }

    public ReelPlayRequest(Reel reel, List<Integer> playsToAdd) {
        if(reel.plays == null || reel.plays.isEmpty()) {
            this.plays = playsToAdd;
        } else {
            // Existing string ids are parsed, then the new ones appended: ["4","9"] plus [12]
            // gives [4, 9, 12]; a non-numeric id throws NumberFormatException.
            this.plays = new ArrayList<>();
            for (String s : reel.plays) {
                plays.add(Integer.parseInt(s));
            }
            plays.addAll(playsToAdd);
        }
    }
}
