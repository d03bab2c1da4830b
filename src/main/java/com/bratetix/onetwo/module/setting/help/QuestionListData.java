/*
 * Empty marker type; HelpActivity passes one instance after every question-list reply.
 */
package com.bratetix.onetwo.module.setting.help;

import java.io.Serializable;

public class QuestionListData implements Serializable{

}
