/*
 * Gson-mapped record of one credited project, holding its name, author, licence and git URL as
 * strings with plain getters and setters.
 */
package welnenix.com.tw.golfacestore.utility;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ThanksJson implements Serializable {

    /**
     * The annotation keys tie each field to its JSON name. Keep them unchanged if a field is
     * renamed, or Gson will stop filling that field.
     */
    @SerializedName("projectName")
    private String projectName;

    @SerializedName("authorName")
    private String authorName;

    @SerializedName("licence")
    private String licence;

    @SerializedName("gitUrl")
    private String gitUrl;

    public String getAuthorName() {
        return authorName;
    }
    public String getGitUrl() {
        return gitUrl;
    }
    public String getLicence() {
        return licence;
    }
    public String getProjectName() {
        return projectName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }
    public void setGitUrl(String gitUrl) {
        this.gitUrl = gitUrl;
    }
    public void setLicence(String licence) {
        this.licence = licence;
    }
    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }
}
