/*
 * Pairs a keyword id with its text; both fields are public, so the getters and setters are
 * optional.
 */
package be.dalvivio.BusinessObjects;

public class Word {

    public Integer KeywordId;
    public String Word;
    
    public Integer getKeywordId() {
		return KeywordId;
	}

	public void setKeywordId(Integer keywordId) {
		KeywordId = keywordId;
	}

	public String getWord() {
		return Word;
	}

	public void setWord(String word) {
		Word = word;
	}

 
}
