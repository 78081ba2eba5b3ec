/*
 * Gathers twenty-one String properties in one type, so a single class can be filled from records
 * of different shapes while every field a record lacks simply stays null. No field is validated or
 * converted. Links such as parentId and courseId are plain id strings rather than object
 * references.
 */
package com.zalbetra.bean;

/**
 * One bean for the sections, units, tests, homework and questions of a course.
 */
public class CourseStudy {
	private String id;
	private String name;
	private String title;
	/**
	 * A string rather than an object reference, so any link it expresses has to be resolved by
	 * matching ids in the caller.
	 */
	private String parentId;
	private String courseId;
	private String auType;
	private String part;
	private String cell;
	/**
	 * list and choiceList are single strings, so whatever nested items they carry are not parsed
	 * here.
	 */
	private String list;
	private String choiceList;
	private String exercise;
	/**
	 * score, exerciseNum and quizNum are strings, so summing or sorting them needs a parse that
	 * copes with null and non-numeric text; compared as text, "10" sorts before "9".
	 */
	private String score;
	private String exerciseNum;
	/**
	 * endTime and exerciseTime are unformatted text; this class imposes no time zone and no format
	 * on them.
	 */
	private String endTime;
	private String description;
	private String quizNum;
	private String exerciseTime;
	private String typeId;
	/**
	 * Stored exactly as set, with no escaping or trimming.
	 */
	private String originalContent;
	/**
	 * sequenceId and sequenceId2 are separate strings that this class never relates to each other,
	 * so whoever reads them decides how they combine.
	 */
	private String sequenceId;
	private String sequenceId2;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getAuType() {
		return auType;
	}

	public void setAuType(String auType) {
		this.auType = auType;
	}

	public String getPart() {
		return part;
	}

	public void setPart(String part) {
		this.part = part;
	}

	public String getCell() {
		return cell;
	}

	public void setCell(String cell) {
		this.cell = cell;
	}

	public String getList() {
		return list;
	}

	public void setList(String list) {
		this.list = list;
	}

	public String getChoiceList() {
		return choiceList;
	}

	public void setChoiceList(String choiceList) {
		this.choiceList = choiceList;
	}

	public String getExercise() {
		return exercise;
	}

	public void setExercise(String exercise) {
		this.exercise = exercise;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getExerciseNum() {
		return exerciseNum;
	}

	public void setExerciseNum(String exerciseNum) {
		this.exerciseNum = exerciseNum;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getQuizNum() {
		return quizNum;
	}

	public void setQuizNum(String quizNum) {
		this.quizNum = quizNum;
	}

	public String getExerciseTime() {
		return exerciseTime;
	}

	public void setExerciseTime(String exerciseTime) {
		this.exerciseTime = exerciseTime;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getOriginalContent() {
		return originalContent;
	}

	public void setOriginalContent(String originalContent) {
		this.originalContent = originalContent;
	}

	public String getSequenceId() {
		return sequenceId;
	}

	public void setSequenceId(String sequenceId) {
		this.sequenceId = sequenceId;
	}

	public String getSequenceId2() {
		return sequenceId2;
	}

	public void setSequenceId2(String sequenceId2) {
		this.sequenceId2 = sequenceId2;
	}
}
