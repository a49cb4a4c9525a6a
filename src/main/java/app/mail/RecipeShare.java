/*
 * Builds share text from the active favorite recipes. loadRecipeUrls reads them through
 * RecipeFavorite.loadActive and collects their recipe ids. buildShareText then puts the base
 * address before each id, one per line, under a header string resource. hasRecipes runs the same
 * load only to report whether any recipes exist. A failed load or an exception gives null from the
 * loader, an empty string from the builder and false from the check.
 */
package app.mail;

import android.content.Context;

import app.db.RecipeFavorite;

import java.util.ArrayList;

import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

/**
 * レシピ共有ロジックのユーティリティクラス
 */
public class RecipeShare {

    // ベースURL
    private final String baseUrl = "https://oishi-kenko.com/recipes/";

    /**
     * レシピID一覧を取得する
     */
    private ArrayList<String> loadRecipeUrls() {
        try {
            RecipeFavorite rf = new RecipeFavorite();
            ArrayList<RecipeFavorite> list = new ArrayList<>();
            list.clear();
            // A false return from loadActive counts as failure, so null is returned instead of a
            // partial list.
            if (!rf.loadActive(list)) {
                return null;
            }
            ArrayList<String> urls = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                urls.add(list.get(i).getRecipeId());
            }
            return urls;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 共有用テキストを生成して返す
     */
    public String buildShareText(Context context) {
        String header = context.getResources().getString(StringIds.recipe_share_header) + "\n\n";
        ArrayList<String> urls = loadRecipeUrls();

        if (urls == null || urls.size() <= 0) {
            return "";
        }

        String body = "";
        for (String recipeId : urls) {
            body += baseUrl + recipeId + "\n";
        }
        return header + body;
    }

    /**
     * 共有対象のレシピが存在するかチェックする
     */
    public boolean hasRecipes() {
        try {
            RecipeFavorite rf = new RecipeFavorite();
            ArrayList<RecipeFavorite> list = new ArrayList<>();
            list.clear();
            if (rf.loadActive(list)) {
                return list.size() > 0;
            }
        } catch (Exception e) {
            // 何もしない
        }
        return false;
    }
}
